/*
 * Sends client requests to the server and returns its replies. The server address is derived once,
 * from the applet's document base and the MG data's requester path, and init must run before any
 * call because it also fetches the events manager used for the URL parameters. callAppServer
 * builds the request XML, posts it URL-encoded, unscrambles the reply when needed, passes it to
 * the client manager and then refreshes every task. sendMonitorOnly posts just the flow monitor,
 * using the same buffer and transport.
 */
package browserClient;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/****************************************************************************************************************************
*  Connection of the server & client
*******************************************************************************************************************************/
public class Server implements ConstInterface
{
  private String serverUrl=null;
  private boolean isIE=true; 
  /**
   * Shared by sendMonitorOnly, which builds the request in it, and sendMsgToSrvr, which reuses it
   * for the reply.
   */
  private StringBuffer buffer=new StringBuffer(1000);
  private java.lang.String charset=null;
  /**
   * Read chunk for the reply; each read appends up to 10000 characters.
   */
  private char[] chrArray=new char[10000];
  private final ClientManager clientManager;
  private final GUIManager guiManager;
  private EventsManager eventsManager;
  private FlowMonitorQueue flowMonitor;


  /**
   * Posts APPNAME and CTX, plus SESSION and the encoded data when sndStr is not null. It returns
   * the whole reply as a string, or null when init has not set the URL. Transport failures and
   * replies that are HTML pages are raised as an Error carrying HTML.
   */
  private String sendMsgToSrvr(String sndStr) 
  {
  	URL url;
  	URLConnection connection;
  	DataOutputStream output;
  	String urlSuffix, resStr=null;
    InputStream is = null;
    InputStreamReader isr = null;
    BufferedReader bis = null;
    long startTime;
    String html;
    
    if (serverUrl == null)
    {
      clientManager.writeErrorToLog("in clientManager.sendMsgToSrvr() unknown server");
      return null;
    }
    
    // The charset is taken from the GUI manager on the first call and kept.
    if (charset==null)
    	charset=guiManager.getCharset();
    
    try
    {
  		// On this path, the system permission is asserted through the com.ms.security policy
  		// engine before the connection is opened.
  		if (isIE)
  		{
  			PermissionID permissionID=PermissionID.SYSTEM;
  			PolicyEngine.assertPermission(permissionID);
  		}
  		
  		//Open the URL
      url = new URL(serverUrl);
      connection = url.openConnection();

      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setAllowUserInteraction(true);
      URLConnection.setDefaultAllowUserInteraction(true);
      connection.setUseCaches(false);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
  
      output = new DataOutputStream(connection.getOutputStream());
    
      urlSuffix=getUrlSuffix(sndStr!=null);
			if (sndStr != null)
				urlSuffix+=URLEncoder.encode(sndStr);
  	
  		clientManager.writePerfToLog(">>> Calling server");
  		startTime = System.currentTimeMillis();
	    output.writeBytes(urlSuffix);
	    output.flush();
	    output.close();
	
	   	try
	   	{
			  isr = new InputStreamReader(connection.getInputStream(),charset);
	   	}
	   	catch(UnsupportedEncodingException ex)
	   	{
	   		// The fallback replaces the stored charset, so later calls use it from the start.
	   		charset="8859_1";
			  isr = new InputStreamReader(connection.getInputStream(),charset);
	   	}
	    
	    bis = new BufferedReader(isr);
	    this.buffer.setLength(0);
	    int n=0;
	  	while((n=bis.read(chrArray)) != -1) 
	  	{
	  		this.buffer.append(chrArray,0,n);
	  	}	
	  	clientManager.writePerfToLog("<<<<Call server completed ("+(System.currentTimeMillis()-startTime)+")");
	  	resStr = this.buffer.toString();
	
	    // A reply beginning with "<html" in any case is treated as an error page rather than data.
	    if (resStr.length() > 5 && resStr.substring(0, 5).equalsIgnoreCase("<html"))
	    {
	    	html=resStr;
	    	throw new Error(html);
	    }    
    }
    catch(IOException ex)
    {
      html = "<BODY><H1>The requester is unreachable</H1>"
        + "<H2>Check the validity of the following URL:</H2>"
        + "<P>" + serverUrl + "<BR>" + ex.getMessage();
    	html += "</P></BODY>";
      throw new Error(html);
    }	
    finally
    {
    	try
    	{
	      if (bis != null)
	        bis.close();
	      if (isr != null)
	        isr.close();  
	      if (is != null)
	        is.close();
    	}
    	catch(IOException ex)
    	{}  
    }
    return resStr;
  }


	protected Server(ClientManager clientManager)
	{
		this.clientManager=clientManager;
  	guiManager = clientManager.getGUIManager(); 
	}
	
	
	/**
	 * Does nothing when the queue is empty. When scrambling applies, only the header and monitor
	 * XML are scrambled, while the opening tag and closing "</xml>" stay plain.
	 */
	protected void sendMonitorOnly()
	{
		String encodedMonitor;

		if (!flowMonitor.isEmpty())
	  {
	    buffer.setLength(0);
	    if (clientManager.isScrambled() && !clientManager.isCompressWithoutScramble())
	    {
	      buildMonitorMessage(buffer);
	      encodedMonitor=XMLparser.scramble(buffer.toString());
	      buffer.setLength(0);
	      buffer.append(MG_TAG_OPEN+encodedMonitor);
	    }
	    else
	    {
        buffer.append(MG_TAG_OPEN);
        buildMonitorMessage(buffer);
	    }  
	    buffer.append("</"+"xml"+">"); 
	    
	    clientManager.writeQcToLog("\nMESSAGE TO SERVER: (size = "+buffer.length()+")\n"+buffer.toString());
	    // The string is taken before the call because sendMsgToSrvr clears the same buffer to read
	    // the reply.
	    sendMsgToSrvr(buffer.toString());
	  } 
	}


  protected void setFlowMonitor(FlowMonitorQueue flowMonitor)
  {
    this.flowMonitor=flowMonitor;
  }
  
  	
	/**
	 * For example, it gives APPNAME=<encoded system>&CTX=<context id>, and with data
	 * &SESSION=<count>&DATA= follows, ready for the encoded data.
	 */
	private String getUrlSuffix(boolean isData)
	{
		String urlSuffix="APPNAME="+URLEncoder.encode(clientManager.getEnvironment().getSystem())
																	  		+"&CTX="+eventsManager.getContextId();

		if (isData)
		{
			urlSuffix+="&SESSION="+eventsManager.getSessionCount()+"&DATA=";
		}		

		return urlSuffix;																	  	
	}


	private void buildMonitorMessage(StringBuffer sb)
	{
	  clientManager.appendHeaderXML(sb);
	  flowMonitor.buildXML(sb);
	}	


	protected void callAppServer(boolean closeSession)
	{
		callAppServer(closeSession,null);
	}

    	
	/**
	 * Shows pending output and sets the busy cursor on the current window before the round trip.
	 */
	protected void callAppServer(boolean closeSession,Expression forceExit)
	{
		String response,request;

		int currentWindow=guiManager.getCurrWnd();
      
    guiManager.dipslayImmidiate();

		guiManager.setCursorNow(true, currentWindow);
	
		// Closing the session sends no data, so only APPNAME and CTX are posted.
		if (closeSession)
			request=null;
		else	
			request=clientManager.buildXML(null);
				
		clientManager.writeQcToLog("\nMESSAGE TO SERVER: (size = "+(request == null ? 0 : request.length())+")\n"+request);	
			
		response = sendMsgToSrvr(request);
		clientManager.writeQcToLog("\nREPLY FROM SERVER: (size = "+(response == null ? 0 : response.length())+")\n"+response);
			
		if (response != null)
		{
			if (clientManager.isScrambled() && response.length()>0)
			  response = unScramble(response);
	
     	clientManager.initData(response, guiManager.getCurrWnd(),true,true,null,forceExit);
		}	

		// the window that is current after the reply is restored once the tasks are refreshed
		int newWindow=guiManager.getCurrWnd();
      
    // The finally block makes the window current after the reply stay current, and clears the
    // cursor on the original window even if a refresh throws.
    try
    {
      MGDataTable mgDataTab = clientManager.getMgDataTab();
      Task task;
      
      mgDataTab.startTasksIteration();
      while((task=mgDataTab.getNextTask()) != null)
        task.refreshDisplay(false);
    }
    finally
    {
			guiManager.setCurrWnd(newWindow);
			guiManager.setCursorNow(false, currentWindow);
    }
	}


	/**
	* Build URL parameters with scrambled data
	*/
	public String buildUrl(String data)
	{
		// An empty data string omits SESSION and DATA, leaving serverUrl?APPNAME=...&CTX=...
		boolean isData=data.length()>0;
  	String urlSuffix = serverUrl+"?"+getUrlSuffix(isData);
  	  	
  	if (data.length()>0)
  		urlSuffix+=URLEncoder.encode(data);
		
		return urlSuffix;
	}
		
		
	protected String getServerURL()
	{
		return serverUrl;
	}
		
		
	/**
	 * A second call throws, so the server URL and events manager are set exactly once.
	 */
	protected void init(boolean isIE,Applet applet)
	{
    this.isIE=isIE;
		
		if (serverUrl != null)
			throw new Error("Multiple call to Server.init() is not allowed");
		serverUrl=getServerUrl(applet);  
    eventsManager=clientManager.getEventsManager();
	}	


	private String getServerUrl(Applet applet)
	{
		String newUrl,suffix;
		MGData mgData=clientManager.getCurrMGData();
		URL documentBase;
		int port;
		String httpReq;  
    
		documentBase = applet.getDocumentBase();
    port=documentBase.getPort();
		httpReq=mgData.getHttpReq();
		// Port -1 means the document base uses the protocol's default port, so no ":port" is
		// added.
		if (port == -1)//default http requester url
			suffix="";
		else 
			suffix=":"+port;

		if ((documentBase != null) && (documentBase.getHost().length() > 0))
		{
			// A requester path starting with "http" is used as the whole URL. Otherwise it is
			// appended to the document base's protocol, host and port, for example port 8080 with
			// path "a/b" gives "<protocol>://<host>:8080/a/b".
			if (httpReq.substring(0,4).equalsIgnoreCase("http"))//full requester name
				newUrl=httpReq;
			else
			{
				newUrl = documentBase.getProtocol() + "://" + documentBase.getHost()+suffix;
				// A slash is added only when neither side supplies one, so the result has exactly
				// one slash between host and path.
				if (!newUrl.endsWith("/") && !httpReq.startsWith("/"))
					newUrl+="/";
				newUrl+=httpReq;
			}	
		}
		else
			//default when the document base has no host
			newUrl="http://127.0.0.1/scripts/mgrqispi93.dll";
			
		return newUrl;
	}
  
  
  /**
   * Keeps the prefix through the opening tag and the tail from the last "<" unchanged. Only the
   * characters between them, up to just before that "<", are unscrambled.
   */
  private String unScramble(String scrambledXML)
  {
    int startOffset=scrambledXML.indexOf(MG_TAG_OPEN) + MG_TAG_OPEN.length();
    String mgDataHeader=scrambledXML.substring(0,startOffset);
    int endOffset = scrambledXML.lastIndexOf("<");
    String tail=scrambledXML.substring(endOffset);
    String scrambled=clientManager.getXMLParser().unScramble(scrambledXML, startOffset, --endOffset);
    scrambledXML=mgDataHeader+scrambled+tail;
    return scrambledXML;
  }
}
