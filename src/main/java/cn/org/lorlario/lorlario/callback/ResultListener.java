package cn.org.lorlario.lorlario.callback;

/**
 * Single callback carrying op type, result code, version and task id as strings.
 */
public interface ResultListener {
	void onResult(String opType, String resultCode, String version, String taskId);
}
