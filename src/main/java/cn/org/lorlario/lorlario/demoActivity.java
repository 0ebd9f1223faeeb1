/*
 * Sets up a pull-to-refresh list bound to an adapter over an empty list. Pulling waits one second
 * on a worker thread and then ends the refresh through uiHandler, without loading any data.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import cn.org.lorlario.lorlario.adapter.WfxxListAdapter;
import cn.org.lorlario.lorlario.model.jdcWfxx;
import cn.org.lorlario.lorlario.view.RTPullListView;

import java.util.ArrayList;
import java.util.List;

public class demoActivity extends BaseActivity
{
	private RTPullListView listView;
	
	private List<jdcWfxx> items;
	
	private WfxxListAdapter adapter;
	private ProgressBar footerProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
		bindHeadViews();
		listView = (RTPullListView) this.findViewById(R.id.pullListView);//ListView的初始化
        items = new ArrayList<jdcWfxx>();
        new jdcWfxx();
        // The adapter gets the same list object as items, with no listener and no plate details.
        adapter = new WfxxListAdapter(demoActivity.this, items, null, null, null);
        listView.setAdapter(adapter);
        
        listView.setOnRefreshListener(new RTPullListView.OnRefreshListener() 
        {
            public void onRefresh()
            {
                // The one-second sleep runs off the UI thread. Message 5 goes back to uiHandler,
                // which notifies the adapter and closes the refresh header.
                new Thread(new Runnable() 
                {
                    public void run() 
                    {
                        try 
                        {
                            Thread.sleep(1000);
                            uiHandler.sendEmptyMessage(5);
                            
                        }
                        catch (Exception e) 
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();	
            }
        });
	}
	
	/**
	 * Uses the same message codes as the list screen: 3 hides the footer spinner and 5 ends a
	 * refresh. Only 5 is sent here.
	 */
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 3:
				footerProgress.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				
				break;

			case 5:
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				break;
			}
		}
	};

	
	/**
	 * This screen creates no progress dialog, so the hook has nothing to close.
	 */
	@Override
	public void initDataHook() {
	}
}
