package tv.buka.sdk.listener;

/**
 * Callbacks from the media engine: local and remote YUV frames, PCM notices, bandwidth, alarms,
 * remote volume, play and publish disconnects, and RTCP statistics. Each YUV frame arrives as a
 * byte array with separate len, width, height and nFormat values. The PCM callbacks carry only
 * ssrc, length and rate, not the samples.
 */
public interface IAveObserverListener {
	/**
	 * output av回调的本地yuv数据
	 * 
	 * @param data
	 *            数据
	 * @param len
	 *            长度
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @param nFormat
	 *            数据类型
	 */
	public void OutAveLocalYuv(byte[] data, int len, int width, int height,
			int nFormat);

	/**
	 * output av回调的远端yuv数据
	 * 
	 * @param data
	 *            数据
	 * @param len
	 *            长度
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @param nFormat
	 *            数据类型
	 */
	public void OutAveRemoteYuv(byte[] data, int len, int width, int height,
			int nFormat);

	/**
	 * output av回调的本地pcm数据
	 */
	public void OutAveLocalPcm(int ssrc, int length, int rate);

	/**
	 * output av回调的远端pcm数据
	 */
	public void OutAveRemotePcm(int ssrc, int length, int rate);
	
	/**
	 * output 流流量回调
	 * 
	 * @param in
	 *            下载流量
	 * @param out
	 *            上传流量
	 */
	public void OutAveBandwidth(long in, long out);
	/**
	 * output 流流量回调
	 */
	public void OutAveStreamBandwidth(long publishId, long playId);
	
	/**
	 * output 警告回调
	 * 
	 * @param level
	 *            类型
	 * @param code
	 *            错误码
	 * @param message
	 *            错误信息
	 * @param time
	 *            时间
	 */
	public void OutAveAlarmLog(int level, int code, String message, int time);
	
	/**
	 * 远端用户音量级别通知
	 * 
	 * @param level
	 *            当前远端用户音量级别
	 */
	public void OnRemoteVolumeLevel(int uidfrom, int level);
	
	/**
	 * @brief 播发断开回调
	 * @param code
	 *            错误原因
	 */
	public void OnAvePlayDisconnetEvent(int code, long playId, long streamId);
	/**
	 * @brief 推流断开回调
	 * @param code
	 *            错误原因
	 */
	public void OnAvePublishDisconnetEvent(int code,long playId, long streamId);
	
	/**
	 * @brief 推流/播发 发送接收统计
	 * @param ssrc 播发或推流id
	 * @param streamid 流id
	 * @param nJitterBufferSize jitter 缓存的帧数量；
	 * @param nFrameSend 每秒发送的帧数量；
	 * @param nFrameReceived 每秒收到的帧数量；
	 */
	public void OnRtcpStatus(int ssrc,int streamid,int nJitterBufferSize,int nFrameSend,int nFrameReceived,boolean isPublish);
}
