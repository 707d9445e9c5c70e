/*
 * An empty class with no members or behaviour.
 */
package browserClient;

public class ClientManagerBeanInfo
{
}
