// Stand-in for the Microsoft VM's com.ms.security.PolicyEngine: with no such security manager
// here, asserting a permission has nothing to do.
package com.ms.security;

public class PolicyEngine
{
	public static void assertPermission(PermissionID id)
	{
	}
}
