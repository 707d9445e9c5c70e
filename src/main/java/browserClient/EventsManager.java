package browserClient;

// SKELETON: to be written for real (issue 4)
class EventsManager
{
	EventsManager(ClientManager cm) {}
	void init() {}
	void addToTail(RunTimeEvent e) {}
	void handleEvents() {}
	void handleEvents(HandlersTable h, RunTimeEvent e) {}
	void handleEvent(RunTimeEvent e) {}
	void handleInternalEvent(Task t, int code) {}
	void handleInternalEvent(Control c, int code) {}
	void handleNonReversibleEvent(Task t, int code) {}
	boolean inNonReversibleExit() { return false; }
	void pushRtEvent(RunTimeEvent e) {}
	void popRtEvent() {}
	RunTimeEvent getLastRtEvent() { return null; }
	Task getCurrTask() { return null; }
	Field getCurrField() { return null; }
	void validCtrlValue(String dispVal, Control c, boolean b) {}
	boolean stopExecution() { return false; }
	void setStopExecution(boolean b) {}
	boolean getEndOfWork() { return true; }
	void setEndOfWork(boolean b) {}
	boolean ignoreUnknownAbort() { return false; }
	void setIgnoreUnknownAbort(boolean b) {}
	boolean abortMgd(MGData m, String url) { return true; }
	boolean abortDescendentMgds(MGData m, String url) { return true; }
	void failTaskOverlay(String url, MGData m) {}
	String getContextId() { return null; }
	void setContextId(String s) {}
	long getSessionCount() { return 0; }
	void setSessionCount(long l) {}
	int getVer() { return 0; }
	void setVer(int v) {}
	int getSubVer() { return 0; }
	void setSubVer(int v) {}
	String getHttpReq() { return null; }
	void setHttpReq(String s) {}
	String getHelpUrl(Control c) { return null; }
	FlowMonitorQueue getFlowMonitorQueue() { return null; }
	Queue getJSEventsQueue() { return null; }
	Queue getGuiCmdsQueue() { return null; }
	CompMainPrgTable getCompMainPrgTab() { return null; }
	void setCompMainPrgTab(CompMainPrgTable t) {}
}
