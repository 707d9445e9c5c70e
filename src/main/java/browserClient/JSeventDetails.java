/*
 * Holds the fixed details of one browser event: its type, the control and active control involved,
 * value, task id, window number and key data. The constructor copies every argument into a final
 * field. For "external" events it also splits value on commas into values, keeping at most as many
 * parts as ctrlNumber gives.
 */
package browserClient;

import java.util.Vector;

public class JSeventDetails implements ConstInterface
{
protected final String type; // event type, e.g. 'external'
protected final String	ctrlName; //name of control
protected final Control 	ctrl;
protected final String	value; //value
// in case of type == external, the comma-separated parts of value
protected final String[]	values; 
// in case of type == external, the number of parts in value
protected final String ctrlNumber;
protected final String	tskId; //tasks id
protected final int		winNum;
protected final MGData mgd;
protected final String modifierKey;
protected final String keyCode;
protected final boolean parkable;
protected final Control  activeControl;
protected final String activeCtrlName;
protected final boolean activeParkable;

protected JSeventDetails(
                          String _type,
                          String _ctrlName,
                          Control _ctrl,
                          String _value,
                          String _ctrlNumber,
                          String _tskId,
                          int _winNum,
                          MGData _mgd,
                          String _modifierKey,
                          String _keyCode,
                          boolean _parkable,
                          Control _activeControl,
                          String _activeCtrlName,
                          boolean _activeParkable)
{
 type = _type;
 ctrlName = _ctrlName;
 ctrl = _ctrl;
 value = _value;
 ctrlNumber = _ctrlNumber;
 tskId = _tskId;
 winNum = _winNum;
 mgd = _mgd;
 modifierKey = _modifierKey;
 keyCode = _keyCode;
 parkable = _parkable;
 activeControl = _activeControl;
 activeCtrlName =  _activeCtrlName;
 activeParkable = _activeParkable;  
 
 // type must be non-null; any type other than "external" leaves values null.
 if (type.equals("external")) {
	// capture the values 
	 int nValues = Integer.parseInt(ctrlNumber);
	 Vector parts = new Vector();
	 int partStart = 0;
	 int pos = 0;
	 int len = value.length();
	 char c;
	 
	 // Each comma closes the part that started at partStart, e.g. "a,,b," gives "a", " ", "b",
	 // then a final " ".
	 while (pos < len) {
		 c = value.charAt(pos);
		 if (c == ',') {	
			 // an empty part is stored as a single blank
			 if (partStart == pos) {
				 parts.addElement(" ");
			 }
			 else {
				 parts.addElement(value.substring(partStart,pos));
			 }
			 partStart = ++pos;
		 }
		 else {
			 pos++;
		 }
		 // Once the scan reaches the end, the last part is added: a blank if value ends in a
		 // comma. An empty value skips the loop, so values ends up empty.
		 if (pos == value.length()) {
			 if (c == ',') {
				 parts.addElement(" ");
			 }
			 else {
				 parts.addElement(value.substring(partStart,pos));	
			 }
		 }
	 } 
	 XMLparser.searchAndReplace(parts,"&#044;",",");
	 // Clamp the count to 0..parts.size(): with ctrlNumber "-2" it becomes 0, and "9" with 4 parts
	 // becomes 4.
	 nValues = Math.min(Math.max(nValues, 0), parts.size());
	 values = new String[nValues];
     for (int i=0; i<nValues; i++) {
       values[i] = (String)parts.elementAt(i);
     }	
 }
 else {
	 values = null;
 }
} //end protected JSeventDetails(...)


} /* class JSeventDetails */
