/*
 * Static event entry points for the media engine: each method logs the event, does any internal
 * handling first and then passes the same arguments to the observer registered on the SDK media
 * manager, if one is set. Disconnect events first ask the media manager to replay or republish the
 * affected streams. Bandwidth events update the shared StreamBandwidth singleton. Alarm and RTCP
 * events are also written to the SDK log manager. When no observer is registered, the event stops
 * after this internal handling.
 */
package com.minerel;

import android.util.Log;

import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.v3.manager.MediaManager;

// aveSdk接口回调
public class IAveObserver {
	private static final String TAG = "bkrtc";

	/**
	 * Both stream ids arrive video first, but rePlay takes the audio id first, so the order is
	 * swapped on the next lines.
	 */
	public static void OnAvePlayDisconnetEvent( int nMediaType, long nVdeioStreamId, long nAudioStreamId) {
		Log.d(TAG, "OnAvePlayDisconnetEvent");
        // The cast is needed because rePlay and rePulish are called on the MediaManager type, not
        // on what getMediaManager declares.
        MediaManager mediaManager = (MediaManager) BukaSDKManager.getMediaManager();
        mediaManager.rePlay(nAudioStreamId, nVdeioStreamId);
		// The manager is fetched again for each check, so an observer that is removed between the
		// check and the call is not guarded against.
		if(BukaSDKManager.getMediaManager().getAveObserver() != null){
			BukaSDKManager.getMediaManager().getAveObserver().OnAvePlayDisconnetEvent(nMediaType,nVdeioStreamId,nAudioStreamId);
		}
	}
	
	public static void OnAvePublishDisconnetEvent(int nMediaType, long nVdeioStreamId, long nAudioStreamId) {
		Log.d(TAG, "OnAvePublishDisconnetEvent");
        MediaManager mediaManager = (MediaManager) BukaSDKManager.getMediaManager();
        // Republishing is started before the observer hears of the disconnect, so the observer
        // sees the event after recovery is already under way.
        mediaManager.rePulish(nAudioStreamId, nVdeioStreamId);
		if(BukaSDKManager.getMediaManager().getAveObserver() != null){
			BukaSDKManager.getMediaManager().getAveObserver().OnAvePublishDisconnetEvent(nMediaType,nVdeioStreamId,nAudioStreamId);
		}
	}
	
	public static void OutAveLocalYuv(byte[] yuv, int len , int  streamid , int width, int height){ 
		Log.d(TAG, "OutAveLocalYuv");
		if(BukaSDKManager.getMediaManager().getAveObserver() != null){
			BukaSDKManager.getMediaManager().getAveObserver().OutAveLocalYuv(yuv,len,streamid,width,height);
		}
	}
	
	public static void OutAveRemoteYuv(byte[] yuv, int len, int streamid , int width, int height){
		Log.d(TAG, "OutAveRemoteYuv");
		if(BukaSDKManager.getMediaManager().getAveObserver() != null){
			BukaSDKManager.getMediaManager().getAveObserver().OutAveRemoteYuv(yuv,len,streamid,width,height);			
		}
	}
	

	public static void OutAveLocalPcm(int sound_level, int streamid){
		Log.d(TAG, "OutAveLocalPcm");
		if(BukaSDKManager.getMediaManager().getAveObserver() != null){			
			BukaSDKManager.getMediaManager().getAveObserver().OutAveLocalPcm(sound_level,streamid);
		}
	}
	
	public static void OutAveRemotePcm(int sound_level, int streamid){
		Log.d(TAG,"OutAveRemotePcm");
		if(BukaSDKManager.getMediaManager().getAveObserver() != null){			
			BukaSDKManager.getMediaManager().getAveObserver().OutAveRemotePcm(sound_level,streamid);
		}
	}
	

	public static void OutAveBandwidth(long send_bandwidth, long recv_bandwidth){		
		Log.d(TAG, "OutAveBandwidth send:" + send_bandwidth + " recv:" + recv_bandwidth);
		// Only the send figure is stored; the receive figure reaches only the observer, while
		// per-stream receive values come through OutAveStreamBandwidth.
		StreamBandwidth.GetInstance().UpdateSendBandwidth(send_bandwidth);
		if(BukaSDKManager.getMediaManager().getAveObserver() != null){
			BukaSDKManager.getMediaManager().getAveObserver().OutAveBandwidth(send_bandwidth,recv_bandwidth);
		}
	}

	public static void OutAveStreamBandwidth(long streamid, long recv_bandwidth){		
		Log.d(TAG, "OutAveStreamBandwidth streamid:" +streamid+" recv:" + recv_bandwidth);
		// Receive bandwidth is stored per stream id in the shared singleton, so later updates for
		// the same stream replace or add to that entry as StreamBandwidth decides.
		StreamBandwidth.GetInstance().UpdateBandwidth(streamid,recv_bandwidth);
		if(BukaSDKManager.getMediaManager().getAveObserver() != null){
			BukaSDKManager.getMediaManager().getAveObserver().OutAveStreamBandwidth(streamid,recv_bandwidth);
		}
	}

	
	public static void OutAveAlarmLog(int log_level, int error_code, String log_string, int log_len){
		Log.d(TAG, "OutAveAlarmLog:"+log_string);
        // The log manager gets the level, code and text but not log_len; only the observer gets
        // the length.
        BukaSDKManager.getLogManager().onSecretError(log_level, error_code, log_string);
		if(BukaSDKManager.getMediaManager().getAveObserver() != null){
			BukaSDKManager.getMediaManager().getAveObserver().OutAveAlarmLog(log_level,error_code,log_string, log_len);
		}
	}
	
	public static void OnRtcpStatus(int streamId,int cumulative_lost,int fraction_lost,int jitter,boolean upload) {
		Log.d(TAG, "OnRtcpStatus id:" + streamId + 
				" cumulative_lost:"+cumulative_lost + 
				" fraction_lost:"+fraction_lost + 
				" jitter:"+jitter + 
				" upload:"+upload
			  );
        // RTCP figures are sent to the log manager with level 0 and code 0 as one text line that
        // starts with the bare stream id, for example "7 cumulative_lost:3 fraction_lost:0
        // jitter:12 upload:true".
        BukaSDKManager.getLogManager().onSecretError(0, 0, streamId + " cumulative_lost:" + cumulative_lost + " fraction_lost:" + fraction_lost + " jitter:" + jitter + " upload:" + upload);
        if(BukaSDKManager.getMediaManager().getAveObserver() != null){
			BukaSDKManager.getMediaManager().getAveObserver().OnRtcpStatus(streamId,cumulative_lost,fraction_lost,jitter,upload);
		}
	}
	 public static void OnRemoteVolumeLevel(int streamId, int level){
		 Log.d(TAG, "OnRemoteVolumeLevel id:" + streamId + " level:" + level);
			if(BukaSDKManager.getMediaManager().getAveObserver() != null){			
				BukaSDKManager.getMediaManager().getAveObserver().OnRemoteVolumeLevel(streamId,level);
			}
	 }
}
