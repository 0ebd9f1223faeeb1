package cn.org.lorlario.lorlario.callback;

/**
 * Single callback carrying task id, op type, data and message as strings.
 */
public interface ResultListener {
	void onResult(String taskid, String optype, String data, String message);
}
