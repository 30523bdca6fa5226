// Stand-in for the platform SDK com.dh.DpsdkCore (outside code): see IDpsdkCore.
package com.dh.DpsdkCore;

public class Return_Value_Info_t {
	public int nReturnValue;
}
