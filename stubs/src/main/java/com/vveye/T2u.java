// Stand-in for the VV P2P tunnel library com.vveye.T2u (outside code): no VV server can be
// reached here, so the client never comes online and every tunnel call fails.
package com.vveye;

public class T2u {
	public static int Status() {
		return 0;
	}

	public static int Query(String uuid) {
		return 0;
	}

	public static int AddPort(String uuid, char remotePort, char localPort) {
		return -1;
	}

	public static int PortStatus(char port) {
		return -1;
	}

	public static int DelPort(char port) {
		return -1;
	}
}
