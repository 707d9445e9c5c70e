package browserClient;

import java.util.Vector;

public class UserEventsTable implements ConstInterface {
    private Vector userEventsTab; // user events vector - Event
    private ClientManager clientManager;
    private XMLparser xmlParser;

    /**
     * Constructor for userevents table
     */
    protected UserEventsTable(ClientManager _cm) {
	clientManager = _cm;
	xmlParser = clientManager.getXMLParser();
	userEventsTab = new Vector();
    }

    /**
     * Returns index in vector of Event object
     *
     * @param _event
     * @return int
     */
    protected int getIdxByEvent(Event _event) {
	return userEventsTab.indexOf(_event);
    }

    protected void fillData(Task _t) {
	String tag = xmlParser.getNextTag();
	while (initInnerObjects(tag, _t))
	    tag = xmlParser.getNextTag();
    }

    /**
     * Returns vector size
     *
     * @return int Returns vector size
     */
    protected int getSize() {
	if (userEventsTab == null)
	    return 0;
	return userEventsTab.size();
    }

    /**
     * Reads inner obects from XMLParser
     *
     * @param innerTag
     * @param _t
     * @return boolean
     */
    private boolean initInnerObjects(String innerTag, Task _t) {
	if (innerTag == null)
	    return false;
	if (innerTag.equals("event")) {
	    // initialize Event object
	    Event event = new Event(clientManager);
	    event.fillData(_t);
	    userEventsTab.addElement(event);
	} else if (innerTag.equals("userevents"))
	    // skip to the end of the opening tag
	    xmlParser.setCurrIndex(xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex()) + 1);
	else if (innerTag.equals("/userevents")) {
	    xmlParser.setCurrIndex2EndOfTag();
	    return false; // end of userevents tab
	} else {
	    clientManager.writeErrorToLog("There is no such tag in KeyboardMappingTable.initInnerObjects : " + innerTag);
	    return false;
	}
	return true;
    }

    /**
     * Returns Event at index
     *
     * @param _pos
     * @return Event
     */
    protected Event getEvent(int _pos) {
	if (_pos < 0 || userEventsTab == null || _pos >= userEventsTab.size())
	    return null;
	return (Event) userEventsTab.elementAt(_pos);
    }
}
