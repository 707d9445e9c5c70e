// Stand-in for the Microsoft VM's com.ms.security.PermissionID, which Server.sendMsgToSrvr names
// on every server call; no such security manager exists outside that VM.
package com.ms.security;

public class PermissionID
{
	public static final PermissionID SYSTEM = new PermissionID();
}
