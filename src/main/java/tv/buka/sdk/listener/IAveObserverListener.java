package tv.buka.sdk.listener;

/**
 * Callbacks from the media engine: local and remote YUV frames, PCM notices, bandwidth, alarms,
 * remote volume, play and publish disconnects, and RTCP statistics. Each YUV frame arrives as a
 * byte array with separate len, width, height and nFormat values. The PCM callbacks carry only
 * the sound level and the stream id, not the samples.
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
	public void OutAveLocalPcm(int soundLevel, int streamId);

	/**
	 * output av回调的远端pcm数据
	 */
	public void OutAveRemotePcm(int soundLevel, int streamId);
	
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
	 * @brief 推流/播发 RTCP 统计
	 * @param streamId 流id
	 */
	public void OnRtcpStatus(int streamId,int cumulativeLost,int fractionLost,int jitter,boolean upload);
}
