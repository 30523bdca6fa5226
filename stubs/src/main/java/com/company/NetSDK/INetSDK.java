// Stand-in for the device SDK com.company.NetSDK (outside code): one device, no real protocol.
// LoginEx opens a TCP connection to the address, then checks the device's one account. The
// device holds its configuration as "field.path=value" text per command and channel, seeded
// from device.txt: GetNewDevConfig copies it out, ParseData / PacketData turn text and
// structures into each other, SetNewDevConfig stores it. GetDevConfig(1), QuerySystemInfo(26)
// and QueryDevState(17) read the texts stored under "DevConfig1", "SystemInfo26" and
// "DevState17". DropConnection fires the disconnect, sub-connection and reconnect callbacks.
// A live stream (RealPlayEx) delivers frames (IPlaySDK's format) until stopped; a playback by
// time delivers one frame for each second of its range, then the download position -1.
package com.company.NetSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubs.media.Pump;

public class INetSDK {
	public static final int NET_NETWORK_ERROR = 2;
	public static final int NET_INVALID_HANDLE = 4;
	public static final int NET_ERROR_GETCFG = 5;
	public static final int NET_ERROR_PARAM = 7;
	public static final int NET_LOGIN_ERROR_PASSWORD = 100;
	public static final String USER = "admin";
	public static final String PASSWORD = "admin123";
	private static final int CONNECT_WAIT_TIME = 3000;

	private static CB_fDisConnect disConnect;
	private static CB_fHaveReConnect reConnect;
	private static CB_fSubDisConnect subDisConnect;
	private static final Map<Long, Socket> logins = new HashMap<Long, Socket>();
	private static final Map<String, String> config = new HashMap<String, String>();
	private static final Map<Long, Pump> streams = new HashMap<Long, Pump>();
	private static final Map<Long, CB_fRealDataCallBackEx> realDataCallBacks = new HashMap<Long, CB_fRealDataCallBackEx>();
	private static long nextHandle = 1;
	private static int lastError;

	static {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				INetSDK.class.getResourceAsStream("device.txt"), StandardCharsets.UTF_8))) {
			String key = null;
			for (String line; (line = reader.readLine()) != null;) {
				if (line.startsWith("[")) {
					key = line.substring(1, line.indexOf(']'));
					config.put(key, "");
				} else if (key != null && line.contains("=")) {
					config.put(key, config.get(key) + line + "\n");
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized boolean Init(CB_fDisConnect cbDisConnect) {
		disConnect = cbDisConnect;
		return true;
	}

	public static synchronized void SetAutoReconnect(CB_fHaveReConnect cbAutoConnect) {
		reConnect = cbAutoConnect;
	}

	public static synchronized void SetSubconnCallBack(CB_fSubDisConnect cbSubDisConnect) {
		subDisConnect = cbSubDisConnect;
	}

	public static synchronized int GetLastError() {
		return lastError;
	}

	public static long LoginEx(String pchDVRIP, int wDVRPort, String pchUserName, String pchPassword,
			int nSpecCap, Object pCapParam, NET_DEVICEINFO lpDeviceInfo, Integer error) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(pchDVRIP, wDVRPort), CONNECT_WAIT_TIME);
		} catch (IOException | IllegalArgumentException e) {
			return fail(NET_NETWORK_ERROR);
		}
		synchronized (INetSDK.class) {
			if (!USER.equals(pchUserName) || !PASSWORD.equals(pchPassword)) {
				close(socket);
				return fail(NET_LOGIN_ERROR_PASSWORD);
			}
			long handle = nextHandle++;
			logins.put(handle, socket);
			// The serial is built from the port and the channel count is fixed at 4, whereas the
			// real SDK fills both from what the device reports.
			lpDeviceInfo.sSerialNumber = "SN" + wDVRPort;
			lpDeviceInfo.byChanNum = 4;
			return handle;
		}
	}

	public static synchronized boolean Logout(long lLoginID) {
		Socket socket = logins.remove(lLoginID);
		if (socket == null) {
			return fail(NET_INVALID_HANDLE) != 0;
		}
		close(socket);
		return true;
	}

	/** Stand-in only: the device's connection drops and comes back. */
	public static void DropConnection(long lLoginID) {
		Socket socket;
		CB_fDisConnect dis;
		CB_fHaveReConnect re;
		CB_fSubDisConnect sub;
		synchronized (INetSDK.class) {
			socket = logins.get(lLoginID);
			dis = disConnect;
			re = reConnect;
			sub = subDisConnect;
		}
		if (socket == null) {
			return;
		}
		String ip = socket.getInetAddress().getHostAddress();
		if (dis != null) {
			dis.invoke(lLoginID, ip, socket.getPort());
		}
		if (sub != null) {
			sub.invoke(0, false, 0, lLoginID);
		}
		if (re != null) {
			re.invoke(lLoginID, ip, socket.getPort());
		}
		if (sub != null) {
			sub.invoke(0, true, 0, lLoginID);
		}
	}

	/**
	 * Only the login handle is checked; emType and value are ignored, whereas the real SDK sends
	 * the mode to the device.
	 */
	public static synchronized boolean SetDeviceMode(long lLoginID, int emType, int value) {
		return logins.containsKey(lLoginID) || fail(NET_INVALID_HANDLE) != 0;
	}

	/**
	 * nChannelID and rType are ignored, so every channel and stream type gets the same kind of
	 * stream; the real SDK opens the stream of the chosen channel.
	 */
	public static synchronized long RealPlayEx(long lLoginID, int nChannelID, int rType) {
		if (!logins.containsKey(lLoginID)) {
			return fail(NET_INVALID_HANDLE);
		}
		final long handle = nextHandle++;
		streams.put(handle, new Pump(new Pump.Sink() {
			@Override
			public void data(byte[] data) {
				CB_fRealDataCallBackEx cb;
				synchronized (INetSDK.class) {
					cb = realDataCallBacks.get(handle);
				}
				if (cb != null) {
					cb.invoke(handle, 0, data, data.length, 0);
				}
			}

			@Override
			public void end() {
			}
		}, true, 0, 0));
		return handle;
	}

	public static synchronized void SetRealDataCallBackEx(long lRealHandle, CB_fRealDataCallBackEx cbRealData, int dwUser) {
		realDataCallBacks.put(lRealHandle, cbRealData);
	}

	public static boolean StopRealPlayEx(long lRealHandle) {
		synchronized (INetSDK.class) {
			realDataCallBacks.remove(lRealHandle);
		}
		return closeStream(lRealHandle);
	}

	/** Begin and end in seconds. */
	public static synchronized long PlayBackByTimeEx(long lLoginID, int nChannelID, long lpStartTime, long lpStopTime,
			final CB_fDataCallBack fDownLoadDataCallBack, final CB_fDownLoadPosCallBack cbDownLoadPos) {
		if (!logins.containsKey(lLoginID)) {
			return fail(NET_INVALID_HANDLE);
		}
		if (lpStartTime > lpStopTime) {
			return fail(NET_ERROR_PARAM);
		}
		final long handle = nextHandle++;
		final int total = (int) (lpStopTime - lpStartTime + 1);
		streams.put(handle, new Pump(new Pump.Sink() {
			@Override
			public void data(byte[] data) {
				if (fDownLoadDataCallBack != null) {
					fDownLoadDataCallBack.invoke(handle, 0, data, data.length);
				}
			}

			@Override
			public void end() {
				if (cbDownLoadPos != null) {
					cbDownLoadPos.invoke(handle, total, -1);
				}
			}
		}, false, lpStartTime, lpStopTime));
		return handle;
	}

	public static boolean PausePlayBack(long lPlayHandle, boolean bPause) {
		Pump pump = stream(lPlayHandle);
		if (pump == null) {
			return false;
		}
		pump.pause(bPause);
		return true;
	}

	/** Goes on from the range's begin plus offsettime seconds. */
	public static boolean SeekPlayBack(long lPlayHandle, int offsettime, int offsetbyte) {
		Pump pump = stream(lPlayHandle);
		return pump != null && pump.seek(offsettime);
	}

	public static boolean StopPlayBack(long lPlayHandle) {
		return closeStream(lPlayHandle);
	}

	private static synchronized Pump stream(long handle) {
		Pump pump = streams.get(handle);
		if (pump == null) {
			fail(NET_INVALID_HANDLE);
		}
		return pump;
	}

	private static boolean closeStream(long handle) {
		Pump pump;
		synchronized (INetSDK.class) {
			pump = streams.remove(handle);
		}
		if (pump == null) {
			return fail(NET_INVALID_HANDLE) != 0;
		}
		pump.close();
		return true;
	}

	public static boolean GetDevConfig(long lLoginID, int dwCommand, int lChannel, Object lpOutBuffer,
			Integer lpBytesReturned, int waittime) {
		// lChannel, lpBytesReturned and waittime are ignored, and the channel-0 text is always
		// read; the real SDK queries the channel asked for.
		return query(lLoginID, "DevConfig" + dwCommand, lpOutBuffer);
	}

	public static boolean QuerySystemInfo(long lLoginID, int nSystemType, Object pSysInfoBuffer, int waittime) {
		return query(lLoginID, "SystemInfo" + nSystemType, pSysInfoBuffer);
	}

	public static boolean QueryDevState(long lLoginID, int nType, Object pBuf, int waittime) {
		return query(lLoginID, "DevState" + nType, pBuf);
	}

	public static synchronized boolean GetNewDevConfig(long lLoginID, String szCommand, int nChannelID,
			char[] szOutBuffer, int dwOutBufferSize, Integer error, int waittime) {
		if (!logins.containsKey(lLoginID)) {
			return fail(NET_INVALID_HANDLE) != 0;
		}
		String text = config.get(szCommand + "/" + nChannelID);
		return text != null ? toBuffer(text, szOutBuffer, dwOutBufferSize) : fail(NET_ERROR_GETCFG) != 0;
	}

	public static synchronized boolean SetNewDevConfig(long lLoginID, String szCommand, int nChannelID,
			char[] szInBuffer, long dwInBufferSize, Integer error, Integer restart, int waittime) {
		if (!logins.containsKey(lLoginID)) {
			return fail(NET_INVALID_HANDLE) != 0;
		}
		config.put(szCommand + "/" + nChannelID, fromBuffer(szInBuffer));
		return true;
	}

	/**
	 * szCommand is ignored: any path=value text fills any structure, whereas the real SDK parses
	 * the text in the format of the named command.
	 */
	public static boolean ParseData(String szCommand, char[] szInBuffer, Object lpOutBuffer, Object reserved) {
		return parse(fromBuffer(szInBuffer), lpOutBuffer);
	}

	public static boolean PacketData(String szCommand, Object lpInBuffer, char[] szOutBuffer, int dwOutBufferSize) {
		if (lpInBuffer == null) {
			return false;
		}
		StringBuilder text = new StringBuilder();
		try {
			pack("", lpInBuffer, text);
		} catch (IllegalAccessException e) {
			return false;
		}
		return toBuffer(text.toString(), szOutBuffer, dwOutBufferSize);
	}

	private static synchronized boolean query(long lLoginID, String command, Object out) {
		if (!logins.containsKey(lLoginID)) {
			return fail(NET_INVALID_HANDLE) != 0;
		}
		String text = config.get(command + "/0");
		return text != null && parse(text, out) || fail(NET_ERROR_GETCFG) != 0;
	}

	private static synchronized long fail(int error) {
		lastError = error;
		return 0;
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}

	private static boolean toBuffer(String text, char[] buffer, int size) {
		if (buffer == null || text.length() >= Math.min(size, buffer.length)) {
			return false;
		}
		text.getChars(0, text.length(), buffer, 0);
		buffer[text.length()] = '\0';
		return true;
	}

	private static String fromBuffer(char[] buffer) {
		int len = 0;
		while (len < buffer.length && buffer[len] != '\0') {
			len++;
		}
		return new String(buffer, 0, len);
	}

	/* each public field as a "path=value" line; an array of values as a comma list */
	private static void pack(String path, Object obj, StringBuilder out) throws IllegalAccessException {
		for (Field f : obj.getClass().getFields()) {
			Object value = f.get(obj);
			String name = path + f.getName();
			if (value == null) {
				continue;
			} else if (isValue(f.getType())) {
				out.append(name).append('=').append(value).append('\n');
			} else if (f.getType().isArray() && isValue(f.getType().getComponentType())) {
				out.append(name).append('=');
				for (int i = 0; i < Array.getLength(value); i++) {
					out.append(i > 0 ? "," : "").append(Array.get(value, i));
				}
				out.append('\n');
			} else if (f.getType().isArray()) {
				for (int i = 0; i < Array.getLength(value); i++) {
					pack(name + "[" + i + "].", Array.get(value, i), out);
				}
			} else {
				pack(name + ".", value, out);
			}
		}
	}

	/* sets the fields that the lines name; a line it can't follow fails the whole text */
	private static boolean parse(String text, Object target) {
		if (target == null || text.trim().isEmpty()) {
			return false;
		}
		try {
			for (String line : text.split("\n")) {
				if (line.trim().isEmpty()) {
					continue;
				}
				int eq = line.indexOf('=');
				String[] path = line.substring(0, eq).split("\\.");
				Object obj = target;
				for (int i = 0; i < path.length - 1; i++) {
					obj = step(obj, path[i]);
				}
				Field f = obj.getClass().getField(path[path.length - 1]);
				String value = line.substring(eq + 1);
				if (f.getType().isArray()) {
					String[] items = value.split(",");
					Object array = f.get(obj);
					for (int i = 0; i < items.length; i++) {
						Array.set(array, i, valueOf(f.getType().getComponentType(), items[i]));
					}
				} else {
					f.set(obj, valueOf(f.getType(), value));
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static Object step(Object obj, String name) throws Exception {
		int bracket = name.indexOf('[');
		if (bracket < 0) {
			return obj.getClass().getField(name).get(obj);
		}
		Object array = obj.getClass().getField(name.substring(0, bracket)).get(obj);
		return Array.get(array, Integer.parseInt(name.substring(bracket + 1, name.length() - 1)));
	}

	private static boolean isValue(Class<?> type) {
		return type.isPrimitive() || type == String.class;
	}

	private static Object valueOf(Class<?> type, String s) {
		if (type == String.class) {
			return s;
		} else if (type == int.class) {
			return Integer.valueOf(s);
		} else if (type == long.class) {
			return Long.valueOf(s);
		} else if (type == byte.class) {
			return Byte.valueOf(s);
		} else if (type == float.class) {
			return Float.valueOf(s);
		} else if (type == boolean.class) {
			return Boolean.valueOf(s);
		}
		throw new IllegalArgumentException(type.getName());
	}
}
