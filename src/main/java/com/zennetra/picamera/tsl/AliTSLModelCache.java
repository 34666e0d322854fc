/*
 * Keeps one shared cache that turns a device iotId into a capability object for cameras or NVRs.
 * Each request runs on an RxJava io thread and tries three sources in turn: the cached capability,
 * then a cached thing model found through the camera's product key, then a blocking fetch of the
 * thing model through the IoT API client. The chosen model is turned into a capability class
 * chosen by product key and may be patched for the device. It is then stored under the lock, and
 * the outcome goes to the listener on the main thread. The camera and NVR paths repeat the same
 * steps with separate lists and factories.
 */
package com.zennetra.picamera.tsl;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.sky.clientcommon.MLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.CapacityPatchCallback;
import com.zennetra.picamera.iotclient.AnnotationIOTRequest;
import com.zennetra.picamera.iotclient.IOTRequestUtils;
import com.zennetra.picamera.iotdevice.CallbackSyncHelper;
import com.zennetra.picamera.iotdevice.PanelResponse2;
import com.zennetra.picamera.iotdevice.ipc.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.ipc.DeviceCapacity_HI3518EV300;
import com.zennetra.picamera.iotdevice.ipc.DeviceCapacity_JCO_T31;
import com.zennetra.picamera.iotdevice.ipc.DeviceCapacity_MSR621_JCO_SUB;
import com.zennetra.picamera.iotdevice.ipc.Device_MSR621_JCO_SUB;
import com.zennetra.picamera.iotdevice.nvr.CommonNVRDeviceCapacity;
import com.zennetra.picamera.iotdevice.nvr.NVRDeviceCapacity_NVR_MSR621_JCO_GATEWAY;
import com.zennetra.picamera.iotrequest.GetThingTSLRequestInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.concurrent.CopyOnWriteArrayList;

public class AliTSLModelCache {
	private static final String TAG = "AliTSLModelCache";
	/**
	 * Created eagerly when the class loads, so getInstance needs no synchronization.
	 */
	private static final AliTSLModelCache mInstance = new AliTSLModelCache();
	
	/**
	 * Guards the check-then-add on both capability lists. CopyOnWriteArrayList makes each add
	 * atomic, but not a lookup followed by an add.
	 */
	private Object lock = new Object();
	/**
	 * ThingModels解析结果缓存，通过productKey查找。
	 */
	private CopyOnWriteArrayList<AliTSLModel> tslModelList = new CopyOnWriteArrayList<>();
	/**
	 * Capability objects for cameras, looked up by iotId.
	 */
	private CopyOnWriteArrayList<CommonDeviceCapacity> capacityInfoList = new CopyOnWriteArrayList<>();
	/**
	 * Capability objects for NVRs, looked up by iotId, kept apart from the camera list.
	 */
	private CopyOnWriteArrayList<CommonNVRDeviceCapacity> nvrCapacityInfoList = new CopyOnWriteArrayList<>();

	public static AliTSLModelCache getInstance() {
		return mInstance;
	}
	
	/**
	 * Synchronizes on this instance, not on lock. It matches on each stored model's profile
	 * product key, so every model put in the list needs a non-null profile.
	 */
	protected synchronized AliTSLModel findAliTSLModel(String productKey) {
		for (AliTSLModel model : tslModelList) {
			if (TextUtils.equals(productKey, model.getProfile().getProductKey())) {
				return  model;
			}
		}
		return null;
	}
	
	
	/**
	 * 查询本地缓存的设备能力对象，如果没有命中，会返回null。
	 * @param iotId 设备的iotId。
	 * @return 返回能力对象。
	 */
	public CommonDeviceCapacity getDeviceCapacityInfo(String iotId) {
		// Not synchronized: iteration runs over a snapshot, so an add in progress elsewhere may
		// not be seen yet.
		for (CommonDeviceCapacity item: capacityInfoList) {
			if (TextUtils.equals(iotId, item.getIotId())) {
				return item;
			}
		}
		
		return null;
	}

	/**
	 * 请求优先在缓存中命中(通过iotId命中)，未命中会发送新的网络请求。
	 * 方法大概的代码流程是（均运行在io线程，结果回调在主线程）：
	 * 1. 在本地能力缓存中，如果有iotId对应的能力对象，直接返回。
	 * 2. 否则根据productKey从已缓存的ThingModel解析结果中查找对应的AliTSLModel对象。
	 * 3. 如果没有，那么同步发起网络请求拿到解析后的AliTSLModel对象，之后生成能力对象并缓存。
	 * @param iotId 设备的iotId。
	 * @param listener 请求回调对象。
	 */
	public void requestDeviceCapacityInfo(String iotId, RequestDeviceCapacityCallback listener) {
		// The body runs only when the chain below subscribes. subscribeOn(io) keeps the blocking
		// network wait off the main thread.
		Observable.create(new ObservableOnSubscribe<PanelResponse2<CommonDeviceCapacity>>() {
			@Override
			public void subscribe(ObservableEmitter<PanelResponse2<CommonDeviceCapacity>> emitter) throws Exception {
				PanelResponse2<CommonDeviceCapacity> response = new PanelResponse2<>();
				// A cache hit completes at once with no network access.
				CommonDeviceCapacity result = getDeviceCapacityInfo(iotId);
				if (result != null) {
					response.setSuccess(true);
					response.setMessage("success");
					response.setData(result);
					emitter.onNext(response);
					emitter.onComplete();
					return;
				}
				
				
				// The thing-model cache is keyed by product key, so the device store's camera
				// record supplies the key for this iotId.
				CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfoByAliIotId(iotId);
				AliTSLModel targetModel = findAliTSLModel(cameraInfo.getProductKey());
				if (targetModel == null) {
					// 本地缓存没有对应的AliTSLModel，同步请求
					PanelResponse2<AliTSLModel> tempResponse = requestAliTSLModelSync(iotId);
					if (!tempResponse.isSuccess()) {
						MLog.w(TAG,
								"requestDeviceCapacityInfo requestAliTSLModelSync failed. " +
										"code: " + tempResponse.getCode() + ", message: " + tempResponse.getMessage());
						// Server code, message and parse message are passed on, so a 404 reply
						// reaches the listener as onFailed(404, message).
						response.setCode(tempResponse.getCode());
						response.setSuccess(false);
						response.setMessage(tempResponse.getMessage());
						response.setParseDataMessage(tempResponse.getParseDataMessage());
						emitter.onNext(response);
						emitter.onComplete();
						return;
					}
					
					targetModel = tempResponse.getData();
				}

				// The capability class is chosen by the model's product key. It is tagged with the
				// iotId because the cache and getDeviceCapacityInfo look it up by iotId.
				result = createDeviceCapacityInfo(targetModel);
				result.setIotId(iotId);
				// Only capability classes that implement CapacityPatchCallback are patched. When
				// apply returns false nothing is cached, so a later request repeats the whole
				// build.
				if (result instanceof CapacityPatchCallback) {
					if (!((CapacityPatchCallback) result).apply(iotId)) {
						MLog.w(TAG,
								"requestDeviceCapacityInfo requestAliTSLModelSync failed. " +
										" apply patch of " + result.getClass().getSimpleName() + " failed ");
						response.setSuccess(false);
						response.setMessage("apply patch failed");
						emitter.onNext(response);
						emitter.onComplete();
						return;
					}
				}
				
				// Re-checks under the lock so that two concurrent requests for one iotId store
				// only one entry. The losing request still hands its own object to its listener.
				synchronized (lock) {
					if (getDeviceCapacityInfo(iotId) == null) {
						capacityInfoList.add(result);
					}
				}
				
				// 正常返回
				response.setData(result);
				response.setSuccess(true);
				response.setMessage("success");
				emitter.onNext(response);
				emitter.onComplete();
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Observer<PanelResponse2<CommonDeviceCapacity>>() {

			@Override
			public void onSubscribe(Disposable d) {

			}

			// Runs on the main thread because of observeOn. Success goes to onSuccess with the
			// capability; any failure goes to onFailed with the copied code and message.
			@Override
			public void onNext(PanelResponse2<CommonDeviceCapacity> response) {
				MLog.w(TAG, "requestDeviceCapacityInfo onNext success: " + response.isSuccess());

				if (response.isSuccess()) {
					listener.onSuccess(response.getData());
					
				} else {
					listener.onFailed(response.getCode(), response.getMessage());
				}
			}

			// Any exception thrown inside subscribe ends up here and is reported with code -1.
			@Override
			public void onError(Throwable e) {
				MLog.w(TAG, "requestDeviceCapacityInfo onError " + e.getMessage());
				e.printStackTrace();
				listener.onFailed(-1, e.getMessage());
			}

			@Override
			public void onComplete() {

			}
		});
	}
	
	/**
	 * 此方法禁止在UI线程中调用，会同步发起网络请求拿到ThingModel的解析结果（但是不会缓存）。
	 * @param iotId 设备的iotId。
	 */
	private PanelResponse2<AliTSLModel> requestAliTSLModelSync(String iotId) {
		// This single response object is filled in by whichever callback fires, and it is the
		// value returned after the wait.
		final PanelResponse2<AliTSLModel> response = new PanelResponse2<>();
		
		GetThingTSLRequestInfo info = new GetThingTSLRequestInfo(iotId);
		AnnotationIOTRequest request = new AnnotationIOTRequest<>(info);
		
		// An invalid request is never sent; the failure comes back at once with no code set.
		if (!request.isValid()) {
			Log.w(TAG, "requestAliTSLModelSync, send failed. request is invalid");
			response.setMessage("send failed. request is invalid");
			response.setSuccess(false);
			return response;
		}
		
		// 用于等待异步请求完成
		CallbackSyncHelper<PanelResponse2<AliTSLModel>> syncHelper = new CallbackSyncHelper<>();
		// The helper carries the response to the callback and is the object the calling thread
		// waits on.
		syncHelper.setData(response);
		
		// Every path through this callback ends by marking the helper complete and signalling,
		// which is what releases the await below.
		IoTCallback iotCallback = new IoTCallback() {
			@Override
			public void onFailure(IoTRequest ioTRequest, Exception e) {
				String errorMsg = e.getMessage();

				Log.w(TAG, "requestAliTSLModelSync IotCallback::onFailure error: " + e.getMessage());
				syncHelper.getData().setMessage(errorMsg);
				syncHelper.getData().setSuccess(false);

				// 通知等待线程请求已结束
				syncHelper.setComplete(true);
				syncHelper.signalAll();
			}

			@Override
			public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
				// The code and messages are copied before the status check, so a caller sees them
				// on failure too.
				int code = ioTResponse.getCode();
				String message = ioTResponse.getMessage();

				PanelResponse2<AliTSLModel> response = syncHelper.getData();
				response.setCode(code);
				response.setMessage(ioTResponse.getMessage());
				response.setLocalizedMessage(ioTResponse.getLocalizedMsg());

				// 如果请求失败了，直接结束。既不需要解析也不需要缓存。
				if (HttpURLConnection.HTTP_OK != code) {
					Log.w(TAG,
							"requestDeviceCapacityInfo IotCallback::onSuccess. request failed. "
									+ "code: " + code + ", message: " + message);
					response.setSuccess(false);

					// 通知等待线程请求已结束
					syncHelper.setComplete(true);
					syncHelper.signalAll();
					return;
				}

				try {
					// The body is decoded as UTF-8 and parsed. The model is stored even when
					// isValid fails, but success is then false, so callers treat it as a failure;
					// for example, an empty events list fails validation.
					byte[] data = ioTResponse.getRawData();
					String rawData = new String(data, "utf-8");
					AliTSLModel model = AliTSLModel.parse(rawData);
					response.setData(model);
					if (model.isValid()) {
						response.setSuccess(true);
					} else {
						response.setSuccess(false);
						Log.w(TAG, "requestDeviceCapacityInfo IotCallback::onSuccess. model is invalid. failed.");
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					response.setSuccess(false);
					response.setMessage(e.getMessage());
					response.setLocalizedMessage(e.getLocalizedMessage());

				} finally {
					// 通知等待线程请求已结束
					syncHelper.setComplete(true);
					// Because this runs in finally, the waiting thread is released even if parse
					// or isValid throws; that exception still leaves onResponse.
					syncHelper.signalAll();
				}
			}
		};
		
		// The send is asynchronous and the result arrives in iotCallback.
		IOTRequestUtils.getIoTAPIClient().send(request, iotCallback);

		// 此处实际是等待请求结束
		syncHelper.await();
		// Returns the same object the callback filled in, read after the wait ends.
		return syncHelper.getData();
	}
	
	/**
	 * Compares the product key with each known key in turn and returns the first matching
	 * capability class, or null when none matches.
	 */
	private CommonDeviceCapacity createDeviceCapacityInfo(AliTSLModel targetModel) {
		if (TextUtils.equals("a1zgZCfquML", targetModel.getProfile().getProductKey())) {
			return new DeviceCapacity_HI3518EV300(targetModel);
		}
		else if (TextUtils.equals("a1rUks7obOM", targetModel.getProfile().getProductKey())) {
			return new DeviceCapacity_JCO_T31(targetModel);
		}
		else if (TextUtils.equals(Device_MSR621_JCO_SUB.PRODUCT_KEY, targetModel.getProfile().getProductKey())) {
			return new DeviceCapacity_MSR621_JCO_SUB(targetModel);
		}
		return null;
	}

	/**
	 * Same snapshot scan as getDeviceCapacityInfo, over the NVR list.
	 */
	public CommonNVRDeviceCapacity getNVRDeviceCapacityInfo(String iotId) {
		for (CommonNVRDeviceCapacity item: nvrCapacityInfoList) {
			if (TextUtils.equals(iotId, item.getIotId())) {
				return item;
			}
		}

		return null;
	}

	/**
	 * 请求优先在缓存中命中(通过iotId命中)，未命中会发送新的网络请求。
	 * 方法大概的代码流程是（均运行在io线程，结果回调在主线程）：
	 * 1. 在本地NVR能力缓存中，如果有iotId对应的能力对象，直接返回。
	 * 2. 否则根据productKey从已缓存的ThingModel解析结果中查找对应的AliTSLModel对象。
	 * 3. 如果没有，那么同步发起网络请求拿到解析后的AliTSLModel对象，之后生成能力对象并缓存。
	 * @param iotId 设备的iotId。
	 * @param listener 请求回调对象。
	 */
	public void requestNVRDeviceCapacityInfo(String iotId, RequestNVRDeviceCapacityCallback listener) {
		// Same steps as requestDeviceCapacityInfo, using the NVR capability list and the NVR
		// factory.
		Observable.create(new ObservableOnSubscribe<PanelResponse2<CommonNVRDeviceCapacity>>() {
			@Override
			public void subscribe(ObservableEmitter<PanelResponse2<CommonNVRDeviceCapacity>> emitter) throws Exception {
				PanelResponse2<CommonNVRDeviceCapacity> response = new PanelResponse2<>();
				CommonNVRDeviceCapacity result = getNVRDeviceCapacityInfo(iotId);
				if (result != null) {
					response.setSuccess(true);
					response.setMessage("success");
					response.setData(result);
					emitter.onNext(response);
					emitter.onComplete();
					return;
				}


				CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfoByAliIotId(iotId);
				AliTSLModel targetModel = findAliTSLModel(cameraInfo.getProductKey());
				if (targetModel == null) {
					// 本地缓存没有对应的AliTSLModel，同步请求
					PanelResponse2<AliTSLModel> tempResponse = requestAliTSLModelSync(iotId);
					if (!tempResponse.isSuccess()) {
						MLog.w(TAG,
								"requestDeviceCapacityInfo requestAliTSLModelSync failed. " +
										"code: " + tempResponse.getCode() + ", message: " + tempResponse.getMessage());
						response.setCode(tempResponse.getCode());
						response.setSuccess(false);
						response.setMessage(tempResponse.getMessage());
						response.setParseDataMessage(tempResponse.getParseDataMessage());
						emitter.onNext(response);
						emitter.onComplete();
						return;
					}

					targetModel = tempResponse.getData();
				}

				result = createNVRDeviceCapacityInfo(targetModel);
				result.setIotId(iotId);
				if (result instanceof CapacityPatchCallback) {
					if (!result.apply(iotId)) {
						MLog.w(TAG,
								"requestDeviceCapacityInfo requestAliTSLModelSync failed. " +
										" apply patch of " + result.getClass().getSimpleName() + " failed ");
						response.setSuccess(false);
						response.setMessage("apply patch failed");
						emitter.onNext(response);
						emitter.onComplete();
						return;
					}
				}

				// The same check-then-add under lock, applied to the NVR list.
				synchronized (lock) {
					if (getNVRDeviceCapacityInfo(iotId) == null) {
						nvrCapacityInfoList.add(result);
					}
				}

				// 正常返回
				response.setData(result);
				response.setSuccess(true);
				response.setMessage("success");
				emitter.onNext(response);
				emitter.onComplete();
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<PanelResponse2<CommonNVRDeviceCapacity>>() {

					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(PanelResponse2<CommonNVRDeviceCapacity> response) {
						MLog.w(TAG, "requestDeviceCapacityInfo onNext success: " + response.isSuccess());

						if (response.isSuccess()) {
							listener.onSuccess(response.getData());

						} else {
							listener.onFailed(response.getCode(), response.getMessage());
						}
					}

					@Override
					public void onError(Throwable e) {
						MLog.w(TAG, "requestDeviceCapacityInfo onError " + e.getMessage());
						e.printStackTrace();
						listener.onFailed(-1, e.getMessage());
					}

					@Override
					public void onComplete() {

					}
				});
	}
	/**
	 * Recognizes a single product key and returns null for any other.
	 */
	private CommonNVRDeviceCapacity createNVRDeviceCapacityInfo(AliTSLModel targetModel) {
		if (TextUtils.equals("a1IMxCxWJA3", targetModel.getProfile().getProductKey())) {
			return new NVRDeviceCapacity_NVR_MSR621_JCO_GATEWAY(targetModel);
		}

		return null;
	}

	private interface RequestAliTSLModelCallback {
		void onSuccess(AliTSLModel model);
		void onFailed(int code, String message);
	}

	/**
	 * Exactly one of the two methods is called once per request, on the main thread.
	 */
	public interface RequestDeviceCapacityCallback {
		void onSuccess(CommonDeviceCapacity capacity);
		void onFailed(int code, String message);
	}

	/**
	 * The NVR counterpart, delivered the same way.
	 */
	public interface RequestNVRDeviceCapacityCallback {
		void onSuccess(CommonNVRDeviceCapacity capacity);
		void onFailed(int code, String message);
	}
}
