/*
 * Holds the remote service's package name as a lazily created, process-wide singleton. Changing
 * the name resets ServiceMessenger, so its next instance binds to the new package.
 */
package cn.org.lorlario.lorlario;

public class RemoteServiceConfig 
{
	private static RemoteServiceConfig instance;
	
	public static RemoteServiceConfig getInstance()
	{
		if(instance == null)
		{
			synchronized (RemoteServiceConfig.class) 
			{
				if(instance == null)
					instance = new RemoteServiceConfig();
			}
		}
		return instance;
	}
	
	private String remortPackage;
	public void setRemortPackage(String r)
	{
		remortPackage = r;
		ServiceMessenger.getInstance().reset();
	}
	public String getRemortPackage()
	{
		return remortPackage;
	}
}
