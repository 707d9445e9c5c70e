package browserClient;

import java.util.Vector;

// SKELETON: to be written for real (issue 3)
class Property implements PropInterface
{
	Property(ClientManager cm) {}
	Property(int propId, Object parObj, char parClass, ClientManager cm) {}
	Property(int propId, Object parObj, char parClass, String val, ClientManager cm) {}
	Property(int propId, Object parObj, char parClass, Object objVal, ClientManager cm) {}
	protected void fillData(Object parObj, char parClass, Task parTask) {}
	protected Integer getHashKey() { return null; }
	protected int getID() { return 0; }
	protected String getValue() { return null; }
	protected void setValue(String val) {}
	protected String getPrevValue(int line) { return null; }
	protected boolean isExpression() { return false; }
	protected void refreshDisplay(boolean forceRefresh) {}
	protected void refreshColumn(boolean forceRefresh) {}
	protected void refreshDisplayCSS(int line) {}
	protected void setConnectedVector(Vector v) {}
	protected void setExternalStyle(String style) {}
}
