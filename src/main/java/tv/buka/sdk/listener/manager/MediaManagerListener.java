package tv.buka.sdk.listener.manager;

import android.app.Activity;

import java.util.List;

import org.webrtc.SurfaceViewRenderer;

import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.listener.IAveObserverListener;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * Contract for the media layer: publishing, playing, volume and audio routing. Several queries
 * come in pairs: a form with no arguments and a form keyed by publishId, or by playId and
 * streamId.
 */
public interface MediaManagerListener {

	/**
	 * This form takes no arguments. The overload below is keyed by one publishId.
	 */
	public int GetSpeechInputLevel();

	public int GetSpeechInputLevel(long publishId);

	/**
	 * 成功建立连接后使用此方法向自己的用户信息里添加发布信息
	 * 
	 * @param publishId
	 * @param streamId
	 * @param receiptListener
	 */
	public void addPublishStatus(long publishId, long streamId, ReceiptListener<String> receiptListener);

	/**
	 * Returns the observer passed to setAveObserver.
	 */
	public IAveObserverListener getAveObserver();

	public Stream getStreamByStatus(Status status);

	public Stream getStreamByStreamId(int streamId);

	/**
	 * Returns an int directly and also reports through receiptListener.
	 */
	public int getSpeechOutputLevel(long playId, long streamId, ReceiptListener<Object> receiptListener);

	/**
	 * The form with no arguments is not tied to one stream. The overload below checks one playId
	 * and streamId pair.
	 */
	public boolean isPlay();

	public boolean isPlay(long playId, long streamId);

	/**
	 * Pairs with isPublish(publishId, streamId) in the same way as isPlay.
	 */
	public boolean isPublish();

	public boolean isPublish(long publishId, long streamId);

	/**
	 * Takes an Activity, like microSpeaker. Both change audio output rather than stream state.
	 */
	public void loudSpeaker(Activity activity);

	/**
	 * The result arrives through receiptListener as a list of Long values.
	 */
	public void markId(int id, String name, ReceiptListener<List<Long>> receiptListener);

	public void microSpeaker(Activity activity);

	/**
	 * The observer set here is the one getAveObserver returns.
	 */
	public void setAveObserver(IAveObserverListener iAveObserverListener);

	/**
	 * 设置远端语音输入静音 小于全局静音
	 * 
	 * @param stream
	 *            远端视频流
	 * @param mute
	 *            是否静音
	 */
	public void setInputMute(Stream stream, boolean mute);

	/**
	 * 设置MIC输入音量
	 * 
	 * @param level
	 *            强度等级
	 */
	public void setMicVolume(int level);

	/**
	 * 用于设置本地流的房间号,在推流成功后调用
	 * 实际意义则是向ave的上下文件设置对应参数，用于ave的peerlist查询该流的所属房间号
	 * @param roomName
	 */
	public void setRoomName(String roomName);

	/**
	 * 设置SPEAKER输出音量
	 * 
	 * @param level
	 *            强度等级
	 */
	public void setSpeakerVolume(int level);

	/**
	 * 用于设置本地流的用户名,在推流成功后调用
	 * 实际意义则是向ave的上下文件设置对应参数，用于ave的peerlist查询该流的所有者
	 * @param userName
	 */
	public void setUserName(String userName);

	/**
	 * 启动音频推流
	 * 
	 * @return 是否成功
	 */
	public boolean startAudioPublish(long publishId);

	/**
	 * 播放视频:直播模式
	 * 
	 * @param playId
	 *            播放id,不会重复,信令维护
	 * @param streamId
	 *            流id,由信令获得
	 * @param receiptListener
	 *            加入房间的监听器
	 */
	public void startPlay(long playId, long streamId, ReceiptListener<SurfaceViewRenderer> receiptListener);

	/**
	 * 播放视频:自动选择直播模式或互动模式
	 * 
	 * @param playId
	 *            播放id,不会重复,信令维护
	 * @param streamId
	 *            流id,由信令获得
	 * @param receiptListener
	 *            加入房间的监听器
	 */
	public void startPlay(Long playId, Long streamId, boolean islive, boolean isspeek, ReceiptListener<SurfaceViewRenderer> receiptListener);

	/**
	 * 推流:默认音视频编码
	 * 
	 * @param isEnableAudio
	 *            是否有声音
	 * @param isEnableVideo
	 *            是否有视频
	 * @param stream_id
	 *            流ID
	 * @param receiptListener
	 *            监听回调
	 */
	public void startPulish(int cameraId, boolean isEnableAudio, boolean isEnableVideo, String stream_id, ReceiptListener<Stream> receiptListener);

	/**
	 * 默认音视频，默认sps/pps 不启用秒开
	 * 
	 * 
	 * @param streamName
	 *            自定义流名称，为空则使用默认流名称 format[/orgcipher/roomLabel/userLabel_stream]
	 * @param receiptListener
	 *            监听回调
	 */
	public void startPulish(String streamName, ReceiptListener<Stream> receiptListener);

	/**
	 * 指定视频宽、视频高、帧率、是否启用音、视频推流及码率参数。
	 * 
	 * @param width
	 *            自定义视频宽
	 * @param height
	 *            自定义视频高
	 * @param frameRate
	 *            自定义帧率
	 * @param isEnableAudio
	 *            是否启用音频
	 * @param isEnableVideo
	 *            是否启用视频
	 * @param stream_id
	 *            流ID
	 * @param bitRate
	 *            比特率
	 * @param minBitrate
	 *            最小比特率
	 * @param maxBitrate
	 *            最大比特率
	 * @param maxKeyFrameInterval
	 *            最大关键帧间隔
	 * @param receiptListener
	 *            监听回调
	 */
	public void startPulish(int width, int height, int frameRate, boolean isEnableAudio, boolean isEnableVideo, String stream_id, int bitRate,
			int minBitrate, int maxBitrate, int maxKeyFrameInterval, ReceiptListener<Stream> receiptListener);

	/**
	 * 启动视频推流
	 * 
	 * @return 是否成功
	 */
	public boolean startVideoPublish(long publishId);

	/**
	 * 暂停音频推流
	 * 
	 * @return 是否成功
	 */
	public boolean stopAudioPublish(long publishId);

	/**
	 * 停止该流的播放
	 * 
	 * @param playId
	 *            播放id,不会重复,信令维护
	 * @param streamId
	 *            流id,由信令获得
	 * @param receiptListener
	 *            加入房间的监听器
	 */
	public void stopPlay(long playId, long streamId, ReceiptListener<SurfaceViewRenderer> receiptListener);

	/**
	 * 停止该自己所有的推流
	 * 
	 * @param receiptListener
	 */
	public void stopPublish(ReceiptListener<SurfaceViewRenderer> receiptListener);

	/**
	 * 停止该流
	 * 
	 * @param publishId
	 * @param streamId
	 * @param receiptListener
	 */
	public void stopPulish(long publishId, long streamId, ReceiptListener<SurfaceViewRenderer> receiptListener);

	/**
	 * 停止视频推流
	 * 
	 * @return 是否成功
	 */
	public boolean stopVideoPublish(long publishId);

	/**
	 * 摄像头切换
	 * 
	 * @param publishId
	 * @param cameraId
	 *            摄像头id
	 */
	public void switchCamera(long publishId, int cameraId);

}
