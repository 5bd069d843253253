/*
 * Wraps NoHttp requests for GET, form POST, multipart file upload and file download, each queued
 * through the CallServer singleton under a caller-chosen what code and tagged with the caller's
 * context for cancellation. Every successful body goes through one of two successDeal overloads,
 * which parse it with JsonUtils.getJsonList into an Object array and read element 1 as a string
 * status code. Codes 302 and 501 clear the stored user and restart at LoginActivity instead of
 * notifying the caller. Other results, and failures shaped as {null, "-1", body}, reach the caller
 * either as a Message on a Handler or through HttpCallback.onResult, while downloads only report
 * progress through IProgressCallback.
 */
package com.cyderen.literaryEducationApp.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.bean.UpFileBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.yanzhenjie.nohttp.Binary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络请求类
 * 
 */
public class SyncHttp
{

	/**
	 * GET variant that reports through a Handler: the caller's handleMessage sees msg.what equal
	 * to the what passed in, and msg.obj as an Object array holding either the parsed result from
	 * successDeal or the failure array built below.
	 */
	public static <T> void httpGet(final Context context, String path,
			Map<String, String> parames, final Class<T> cls, final int what,
			final Handler handler) {
		// One Message per call, filled in by whichever listener callback fires; the anonymous
		// listener captures it, so it must be final.
		final Message msg = new Message();
		msg.what = what;
		SysPrintUtil.pt("访问的URL为===", path);
		Request<String> stringPostRequest = NoHttp.createStringRequest(path,
				RequestMethod.GET);
		if (parames != null) {
			// NoHttp places these parameters in the query string of a GET request; a null map
			// sends the bare path.
			stringPostRequest.add(parames);
		}
		// Tags the request with the context as its cancel sign, so all requests queued for one
		// screen can be cancelled together by that sign.
		stringPostRequest.setCancelSign(context);
		// what doubles as the queue's request id and the Message code, so the listener's own what
		// parameter equals the one passed in.
		CallServer.getInstance().add(what, stringPostRequest,
				new OnResponseListener<String>() {

					@Override
					public void onStart(int what) {

					}

					@Override
					public void onSucceed(int what, Response<String> response) {
						successDeal(response.get().toString(), context, msg,
								cls, handler);
					}

					@Override
					public void onFailed(int what, Response<String> response) {
						// A failed response may be null or have no body; the empty string keeps
						// element 2 non-null.
						String body = (response != null && response.get() != null) ? response.get().toString() : "";
						SysPrintUtil.pt("获取到的服务器数据为=", body);
						// Failure array uses the same positions successDeal reads: element 0 null,
						// element 1 the code "-1", element 2 the raw body. Failures skip
						// successDeal, so no 302/501 login redirect happens on this path.
						Object[] obj = { null, "-1", body };
						msg.obj = obj;
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish(int what) {

					}
				});
	}
	
	/**
	 * Callback GET variant: requests are built the same way, but results go to
	 * httpCallback.onResult with msgWhat and the Object array, and a null callback silently drops
	 * both success and failure.
	 */
	public static <T> void httpGet(final Context context, String path,
			Map<String, String> parames, final Class<T> cls, final int msgWhat,
			final HttpCallback httpCallback) {
		SysPrintUtil.pt("访问的URL为===", path);
		Request<String> stringPostRequest = NoHttp.createStringRequest(path,
				RequestMethod.GET);
		if (parames != null) {
			stringPostRequest.add(parames);
		}
		// ms is a readable URL used only in logs; the request itself gets the parameters through
		// add. Example: path /list with {page=1, size=10} gives /list?page=1&size=10, in the map's
		// iteration order.
		String ms=path;
		if (parames != null) {
			for (Map.Entry<String, String> entry : parames.entrySet()) {
				SysPrintUtil.pt("Post的数据为", entry.getKey() + "="
						+ entry.getValue());
				// ms still equal to path means nothing has been appended yet, so the first
				// parameter gets '?' and every later one '&'.
				if(ms.equals(path)){
					ms += "?" + entry.getKey() + "=" + entry.getValue();
				}else{
					ms += "&" + entry.getKey() + "=" + entry.getValue();
				}

			}
			
		}
		// Copied into a final local so the anonymous listener can capture it.
		final String finalMs = ms;
		stringPostRequest.setCancelSign(context);
		CallServer.getInstance().add(msgWhat, stringPostRequest,
				new OnResponseListener<String>() {

					@Override
					public void onStart(int what) {

					}

					@Override
					public void onSucceed(int what, Response<String> response) {
						UELog.tag("SyncHttp").append("POST  "+ finalMs);
						UELog.tag("SyncHttp").append("返回结果");
						// The body is logged as JSON before it is parsed once in successDeal.
						UELog.tag("SyncHttp").json(response.get().toString());
						SysPrintUtil.pt("获取的服务器数据为", response.get().toString());
						successDeal(response.get().toString(), context, msgWhat,
								cls, httpCallback);
					}

					@Override
					public void onFailed(int what, Response<String> response) {
						if(response!=null&&response.get()!=null){
							SysPrintUtil.pt("获取到的服务器数据为=", response.get()
									.toString());
						}
						// A response with a body forwards that body in element 2; otherwise
						// element 2 is an empty string. Both branches report code "-1".
						if(response!=null&&response.get()!=null){
							UELog.tag("SyncHttp_Fail").append("POST  "+ finalMs);
							UELog.tag("SyncHttp_Fail").append("返回结果");
							UELog.tag("SyncHttp_Fail").append(response.get().toString());
							SysPrintUtil.pt("获取的服务器数据为", response.get().toString());
							Object[] objs = { null , "-1", response.get().toString() };
							if (httpCallback != null) {
								httpCallback.onResult(msgWhat, objs);
							}
						}else{
							UELog.tag("SyncHttp").append("POST  "+ finalMs);
							UELog.tag("SyncHttp").append("返回结果onFailed");
							UELog.tag("SyncHttp").append("");
							Object[] objs = { null , "-1", "" };
							if (httpCallback != null) {
								httpCallback.onResult(msgWhat, objs);
							}
						}
					}

					@Override
					public void onFinish(int what) {

					}
				});
	}

	/**
	 * Post 请求
	 * 
	 * @param path
	 * @param parames
	 * @param cls
	 * @param what
	 */
	@SuppressWarnings("rawtypes")
	public static <T> void httpPost(final Context context, String path,
			Map<String, String> parames, final Class<T> cls, final int what,
			final Handler handler)
	{
		// Form POST reporting through a Handler; NoHttp sends the parameters in the request body,
		// and ms below only rebuilds a query-style string for logging.
		final Message msg = new Message();
		msg.what = what;
		SysPrintUtil.pt("访问的URL为===", path);
		Request<String> stringPostRequest = NoHttp.createStringRequest(path,
				RequestMethod.POST);
		if (parames != null) {
			stringPostRequest.add(parames);
		}
		String ms=path;
		if (parames != null) {
			for (Map.Entry<String, String> entry : parames.entrySet()) {
				SysPrintUtil.pt("Post的数据为", entry.getKey() + "="
						+ entry.getValue());
				if(ms.equals(path)){
					ms += "?" + entry.getKey() + "=" + entry.getValue();
				}else{
					ms += "&" + entry.getKey() + "=" + entry.getValue();
				}

			}
			
		}
		final String finalMs = ms;
		stringPostRequest.setCancelSign(context);
		CallServer.getInstance().add(what, stringPostRequest,
				new OnResponseListener<String>() {

					@Override
					public void onStart(int what) {

					}

					@Override
					public void onSucceed(int what, Response<String> response) {
						UELog.tag("SyncHttp").append("POST  "+ finalMs);
						UELog.tag("SyncHttp").append("返回结果");
						UELog.tag("SyncHttp").json(response.get().toString());
						SysPrintUtil.pt("获取的服务器数据为", response.get().toString());
						successDeal(response.get().toString(), context, msg,
								cls, handler);
					}

					@Override
					public void onFailed(int what, Response<String> response) {
						// Both branches send the same Message with code "-1"; they differ only in
						// whether a body exists to log and forward.
						if(response!=null&&response.get()!=null){
							UELog.tag("SyncHttp_Fail").append("POST  "+ finalMs);
							UELog.tag("SyncHttp_Fail").append("返回结果");
							UELog.tag("SyncHttp_Fail").json(response.get().toString());
							SysPrintUtil.pt("获取的服务器数据为", response.get().toString());
							Object[] obj = { null, "-1", response.get().toString() };
							msg.obj = obj;
							handler.sendMessage(msg);	
						}else{
							UELog.tag("SyncHttp").append("POST  "+ finalMs);
							UELog.tag("SyncHttp").append("返回结果onFailed");
							UELog.tag("SyncHttp").json("");
							Object[] obj = { null, "-1", "" };
							msg.obj = obj;
							handler.sendMessage(msg);	
						}
						
					}

					@Override
					public void onFinish(int what) {

					}
				});
	}
	
	/**
	 * Post 请求
	 * 
	 * @param path
	 * @param parames
	 * @param cls
	 * @param msgWhat
	 */
	@SuppressWarnings("rawtypes")
	public static <T> void httpPost(final Context context, String path,
			Map<String, String> parames, final Class<T> cls, final int msgWhat,
			final HttpCallback httpCallback) {
		// Callback form of the POST above; msgWhat is used as the queue id and handed back to
		// onResult, so one callback can tell several requests apart.
		SysPrintUtil.pt("访问的URL为===", path);
		Request<String> stringPostRequest = NoHttp.createStringRequest(path,
				RequestMethod.POST);
		if (parames != null) {
			stringPostRequest.add(parames);
		}
		String ms=path;
		if (parames != null) {
			for (Map.Entry<String, String> entry : parames.entrySet()) {
				SysPrintUtil.pt("Post的数据为", entry.getKey() + "="
						+ entry.getValue());
				if(ms.equals(path)){
					ms += "?" + entry.getKey() + "=" + entry.getValue();
				}else{
					ms += "&" + entry.getKey() + "=" + entry.getValue();
				}

			}
			
		}

		// Printed to standard output in addition to the other logs, including every parameter
		// value.
		System.out.println("链接地址为"+ms);
		final String finalMs = ms;
		stringPostRequest.setCancelSign(context);
		CallServer.getInstance().add(msgWhat, stringPostRequest,
				new OnResponseListener<String>() {

					@Override
					public void onStart(int what) {

					}

					@Override
					public void onSucceed(int what, Response<String> response) {
						UELog.tag("SyncHttp").append("POST  "+ finalMs);
						UELog.tag("SyncHttp").append("返回结果");
						UELog.tag("SyncHttp").json(response.get().toString());
						SysPrintUtil.pt("获取的服务器数据为", response.get().toString());
						successDeal(response.get().toString(), context, msgWhat,
								cls, httpCallback);
					}

					@Override
					public void onFailed(int what, Response<String> response) {
						if(response!=null&&response.get()!=null){
							UELog.tag("SyncHttp_Fail").append("POST  "+ finalMs);
							UELog.tag("SyncHttp_Fail").append("返回结果");
							UELog.tag("SyncHttp_Fail").append(response.get().toString());
							SysPrintUtil.pt("获取的服务器数据为", response.get().toString());
							Object[] objs = { null , "-1", response.get().toString() };
							if (httpCallback != null) {
								httpCallback.onResult(msgWhat, objs);
							}
						}else{
							UELog.tag("SyncHttp").append("POST  "+ finalMs);
							UELog.tag("SyncHttp").append("返回结果onFailed");
							UELog.tag("SyncHttp").append("");
							Object[] objs = { null , "-1", "" };
							if (httpCallback != null) {
								httpCallback.onResult(msgWhat, objs);
							}
						}
					
					}

					@Override
					public void onFinish(int what) {

					}
				});
	}

	/**
	 * 上传文件(不同key值的文件多文件上传)
	 * 
	 * @param path
	 * @param parames
	 * @param files 文件的列表
	 * @param cls
	 * @param what
	 * @param handler
	 * @param <T>
     */
	@SuppressWarnings("rawtypes")
	public static <T> void httpPostManyKeyFile(final Context context, String path,
										 Map<String, String> parames, List<UpFileBean> files, final Class<T> cls, final int what,
										 final Handler handler)
	{
		// Each file is attached under its own UpFileBean key, so several keys each carry one file
		// in the multipart body; parameters are added first.
		final Message msg = new Message();
		msg.what = what;
		SysPrintUtil.pt("访问的URL为===", path);
		Request<String> stringPostRequest = NoHttp.createStringRequest(path,
				RequestMethod.POST);
		if (parames != null) {
			stringPostRequest.add(parames);
		}
		if(files!=null&&files.size()>0){
			for(int i=0;i<files.size();i++){
				UpFileBean fileBean	 =files.get(i);
				// Null beans and beans without a file are skipped instead of failing the upload; a
				// null or empty list sends only the parameters.
				if(fileBean!=null&&fileBean.file!=null){
					SysPrintUtil.pt("添加上传的文件数据",i+"==="+fileBean.file.getAbsoluteFile());
					stringPostRequest.add(fileBean.key,fileBean.file);
				}
			}
		}
		stringPostRequest.setCancelSign(context);
		CallServer.getInstance().add(what, stringPostRequest,
				new OnResponseListener<String>() {

					@Override
					public void onStart(int what) {

					}

					@Override
					public void onSucceed(int what, Response<String> response) {
						// Same path as httpPost: parsing, the 302/501 redirect or sending msg all
						// happen in successDeal.
						successDeal(response.get().toString(), context, msg,
								cls, handler);
					}

					@Override
					public void onFailed(int what, Response<String> response) {
						String body = (response != null && response.get() != null) ? response.get().toString() : "";
						SysPrintUtil.pt("获取到的服务器数据为=", body);
						Object[] obj = { null, "-1", body }; msg.obj = obj;
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish(int what) {

					}
				});
	}

	/**
	 * 上传文件(相同key值的文件多文件上传)
	 *
	 * @param path
	 * @param parames
	 * @param files 文件的列表
	 * @param cls
	 * @param what
	 * @param handler
	 * @param <T>
	 */
	@SuppressWarnings("rawtypes")
	public static <T> void httpPostSingleKeyFile(final Context context, String path,
										 Map<String, String> parames, List<UpFileBean> files, final Class<T> cls, final int what,
										 final Handler handler)
	{
		// All files go into one list under a single key taken from the first element, so the
		// server receives several files in one field.
		final Message msg = new Message();
		msg.what = what;
		SysPrintUtil.pt("访问的URL为===", path);
		Request<String> stringPostRequest = NoHttp.createStringRequest(path,
				RequestMethod.POST);
		if (parames != null) {
			stringPostRequest.add(parames);
		}
		if(files!=null&&files.size()>0) {
			List<Binary> fileList=new ArrayList<>();
			for (int i = 0; i < files.size(); i++) {
				UpFileBean fileBean = files.get(i);
				if (fileBean != null && fileBean.file != null) {
					SysPrintUtil.pt("添加上传的文件数据", i + "===" + fileBean.file.getAbsoluteFile());
				    // Each File is wrapped in a FileBinary so the whole list can be added as
				    // Binary parts under one name.
				    fileList.add(new FileBinary(fileBean.file));
				}
			}
			// The key comes from files.get(0) even though null beans are skipped above, so the
			// first element must be non-null; if every file was skipped, an empty list is still
			// added under that key.
			stringPostRequest.add(files.get(0).key,fileList);
		}
		stringPostRequest.setCancelSign(context);
		CallServer.getInstance().add(what, stringPostRequest,
				new OnResponseListener<String>() {

					@Override
					public void onStart(int what) {

					}

					@Override
					public void onSucceed(int what, Response<String> response) {
						successDeal(response.get().toString(), context, msg,
								cls, handler);
					}

					@Override
					public void onFailed(int what, Response<String> response) {
						String body = (response != null && response.get() != null) ? response.get().toString() : "";
						SysPrintUtil.pt("获取到的服务器数据为=", body);
						Object[] obj = { null, "-1", body }; msg.obj = obj;
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish(int what) {

					}
				});
	}


	/**
	 * 下载文件
	 * 
	 * @param url
	 * @param filePath
	 * @param what
	 */
	public static <T> void downFile(final Context context, String url,
			String filePath, final int what,
			final IProgressCallback iProgressCallback) {
		// Downloads url into filePath through the separate queue from
		// CallServer.getDownloadInstance. Only onProgress is forwarded; error, start, finish and
		// cancel are ignored, so the caller receives no completion or failure signal from this
		// method.
		final Message msg = new Message();
		msg.what = what;
		SysPrintUtil.pt("访问的URL为===", url);
		DownloadRequest downloadRequest = NoHttp.createDownloadRequest(url,
				RequestMethod.GET, filePath, false);
		downloadRequest.setCancelSign(context);
		CallServer.getDownloadInstance().add(what, downloadRequest,
				new DownloadListener() {

					@Override
					public void onDownloadError(int what, Exception exception) {

					}

					@Override
					public void onStart(int what, boolean isResume,
							long rangeSize, Headers responseHeaders,
							long allCount) {

					}

					@Override
					public void onProgress(int what, int progress,
							long fileCount, long speed) {
						// The progress callback is optional; with null the download runs with no
						// notifications at all.
						if (iProgressCallback != null) {
							iProgressCallback.onILoading(progress, fileCount,
									speed);
						}
					}

					@Override
					public void onFinish(int what, String filePath) {

					}

					@Override
					public void onCancel(int what) {

					}
				});
	}

	/**
	 * 成功后处理
	 * 
	 * @param handler
	 * @param result
	 *            网络请求返回结果
	 */
	@SuppressWarnings({ "unchecked" })
	private static <T> void successDeal(String result, Context context,
			Message msg, Class<T> cls, Handler handler)
	{
		// Parses the body into msg.obj, falling back to {null, "-1", error text} when parsing
		// throws, so a parse error looks to the Handler the same as a network failure.
		SysPrintUtil.pt("获取到的服务器数据为=", result.toString());
		try
		{
			msg.obj = JsonUtils.getJsonList(result, cls);
		} catch (Exception e)
		{
			SysPrintUtil.pt("数据解析异常", e.toString());
			Object[] obj = { null, "-1", e.toString() };
			msg.obj = obj;
		}
		// getJsonList must return an Object array with a String at index 1, otherwise this cast
		// throws; the fallback array guarantees that shape on parse errors.
		String code = (String) ((Object[]) msg.obj)[1];

		// 302 and 501 both end the session: the stored user is cleared, a toast shows
		// (remote_login for 302, remote_login1 for 501) and LoginActivity starts. The method
		// returns without sending msg, so the caller's Handler never hears about this request.
		if (code.equals("302"))
		{

			UserInfoUtil.clearUserBean(context);
			ToastUtil.showToast(context,
					context.getResources().getString(R.string.remote_login),
					Toast.LENGTH_SHORT);
			UserInfoUtil.clearUserBean(context);
			Intent intent = new Intent(context, LoginActivity.class);

			// setFlags replaces any flags with CLEAR_TASK, then NEW_TASK is added; CLEAR_TASK only
			// takes effect together with NEW_TASK, and NEW_TASK also lets a non-Activity context
			// start the activity. Together they empty the task so Back cannot return to earlier
			// screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Both session-ending codes pass the same type extra of 1.
			intent.putExtra("type", 1);
			context.startActivity(intent);
			return;
		} else if (code.equals("501"))
		{

			UserInfoUtil.clearUserBean(context);
			ToastUtil.showToast(context,
					context.getResources().getString(R.string.remote_login1),
					Toast.LENGTH_SHORT);
			UserInfoUtil.clearUserBean(context);
			Intent intent = new Intent(context, LoginActivity.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("type", 1);
			context.startActivity(intent);
			return;
		} else
		{
			// Any other code, including "-1" from a parse failure, is delivered to the Handler.
			handler.sendMessage(msg);
		}
	}

	/**
	 * 成功后处理
	 * @param result
	 * @param context
	 * @param msgWhat
	 * @param cls
	 * @param httpCallback
     * @param <T>
     */
	private static <T> void successDeal(String result, Context context,
										int msgWhat, Class<T> cls, HttpCallback httpCallback) {

		SysPrintUtil.pt("获取到的服务器数据为=", result.toString());
		Object[] objs = null;
		try {
			objs = JsonUtils.getJsonList(result, cls);
		} catch (Exception e) {
			SysPrintUtil.pt("数据解析异常", e.toString());
			// Unlike the Handler overload, a parse failure here uses code "-2", so callback users
			// can tell an unparseable body ("-2") from a request failure ("-1").
			objs = new Object[] { null, "-2", e.toString() };
		}
		// Same shape rule as the Handler overload: index 1 must be a String.
		String code = (String) objs[1];

		// Same session-ending handling as the Handler overload; the callback is not invoked for
		// 302 or 501.
		if (code.equals("302")) {

			UserInfoUtil.clearUserBean(context);
			ToastUtil.showToast(
					context,
					context.getResources().getString(R.string.remote_login),
					Toast.LENGTH_SHORT);
			UserInfoUtil.clearUserBean(context);
			Intent intent = new Intent(context, LoginActivity.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("type", 1);
			context.startActivity(intent);
			return;
		} else if (code.equals("501")) {

			UserInfoUtil.clearUserBean(context);
			ToastUtil.showToast(
					context,
					context.getResources().getString(R.string.remote_login1),
					Toast.LENGTH_SHORT);
			UserInfoUtil.clearUserBean(context);
			Intent intent = new Intent(context, LoginActivity.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("type", 1);
			context.startActivity(intent);
			return;
		} else {
			// Every other code, including "-2", reaches the callback if one was given.
			if (httpCallback != null) {
				httpCallback.onResult(msgWhat, objs);
			}
		}
	}

	/**
	 * Receives download progress as NoHttp's onProgress reports it: the progress value, the total
	 * file size and the current speed.
	 */
	public interface IProgressCallback
	{
		public void onILoading(int progress, long fileCount, long speed);
	}

}
