/*
 * Routes media data from the DPSDK to the player that opened each stream. A single callback object
 * is passed to every request. Players register under the sequence they get back, and invoke looks
 * up the player under a lock, then calls it outside the lock. Data for an unregistered sequence is
 * dropped.
 */
package com.mm.pc.player;

import com.dh.DpsdkCore.fMediaDataCallback;

import java.util.HashMap;
import java.util.Map;

public class DSSPlayerInvoker implements fMediaDataCallback {

	private static DSSPlayerInvoker instance;
	public static DSSPlayerInvoker instance() 
	{
		if (instance == null) {
			instance = new DSSPlayerInvoker();
		}
		
		return instance;
	}
	
	public void addListener(int seq, StreamPlayer dssPlayer) 
	{
		synchronized (allDSSPlayerLock) 
		{		
			// Registering an existing sequence replaces the earlier player.
			allDSSPlayer.put(seq, dssPlayer);
		}
	}
	
	public void removeListener(int seq) 
	{
		synchronized (allDSSPlayerLock) 
		{
			if (allDSSPlayer.containsKey(seq)) {
				allDSSPlayer.remove(seq);
			}
		}
	}
	
	@Override
	public void invoke(int nPDLLHandle, int nSeq, int eStreamType,
			byte[] szNodeID, int nDataType, byte[] szBuffer, int dwBuffSize) 
	{
		StreamPlayer dssPlayer = null;
		
		synchronized(allDSSPlayerLock)
		{
			if(allDSSPlayer.containsKey(nSeq))
			{
				dssPlayer = allDSSPlayer.get(nSeq);
			}	
		}
		
		if (dssPlayer!=null) 
		{
			dssPlayer.inputdata(szBuffer,dwBuffSize);
		}
	}
	
	/**
	 * Static map from stream sequence to player, shared by all DSS players and guarded by
	 * allDSSPlayerLock.
	 */
	protected static Map<Integer, StreamPlayer> allDSSPlayer = new HashMap<Integer, StreamPlayer>();
	private static byte[] allDSSPlayerLock = new byte[0];
}
