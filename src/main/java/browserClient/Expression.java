/*
 * Represents one expression parsed from a self-closing exp XML element, holding its compiled
 * bytes, its id and where it is computed. Evaluation either runs the bytes locally through
 * ExpressionEvaluator, or queues an evaluate command in the task's server commands table and calls
 * the server, which stores the result and its type back through setResultValue. fillData must run
 * before evaluation, since it sets the task, the bytes and the commands table.
 */
package browserClient;

import java.util.Vector;

public class Expression implements ConstInterface {
	private byte[] expBytes = null;
	private Task task = null;
	private int id = -1;
	//Should we compute expressions by client only.
	//Corresponds to Expresion attribute "compute_by".
	//Can be 'C' or 'S'.
	//'S' - by server
	private char computeBy;
	//It refers to the server commands table of the task's MGData.
	private CommandsTable cmds = null;
	private Command cmd = null;
	/**
	 * Result type of the previous evaluate call; its initial '\0' makes the first server call
	 * build a command unless '\0' is requested.
	 */
	private char prevResType = '\0'; 
	private String resultValue = null;
	private char type = ' ';
	
	private final ClientManager clientManager;
	
	protected int getId() {
		return id;
	}
	
	private void initElements(Vector xmlTokens)
	{
		String tokenName;
		String tokenValue;
		// Tokens come as name/value pairs, so the loop steps by two.
		for(int i = 0; i < xmlTokens.size(); i += 2)
		{
			tokenName = (String)xmlTokens.elementAt(i);
			tokenValue = (String)xmlTokens.elementAt(i + 1);
			if(tokenName.equals("val"))
			{
				buildByteArray(tokenValue);
			}
			else if(tokenName.equals("id"))
			{
				id = XMLparser.getInt(tokenValue);
			}
			else if(tokenName.equals("compute_by"))
			{
				computeBy = tokenValue.charAt(0);
			}
			else
			{
				clientManager.writeErrorToLog("There is no such tag in Expression.initElements class. Insert case to Expression.initElements for " + tokenName);
			}
		}
		// This needs task to be set beforehand, which fillData does; only server-computed
		// expressions get the commands table.
		if(!computedByClient())
		{
			cmds = task.getMGData().getServerCmdsTab();
		}
	}
	
	protected void setResultValue(String resultValue, char type)
	{
		this.resultValue = resultValue; 
		this.type = type;
	}
	
	protected Expression(ClientManager clientManager)
	{
		this.clientManager = clientManager;
	}
	
	protected class ReturnValue
	{
		protected final String mgVal;
		protected final char type;
		
		protected ReturnValue(String value, char type)
		{
			mgVal = value;
			this.type = type;
		}
	}
	
	protected String evaluate(char resType, int expIdx)
	{
		// resType is corresponding type of expression which caller expects
		String strRes;
		if(computedByClient())
		{						
			ExpressionEvaluator.ExpVal val = ExpressionEvaluator.eval(expBytes, resType, task);
			if(val.isNull_)
			{
				strRes = null;
			}
			else
			{
				strRes = val.toMgVal(); 
			}
		}
		else
		{
			RunTimeEvent lastRtEvent = clientManager.getEventsManager().getLastRtEvent();
			Task currMainPrg = null;
			if(lastRtEvent != null)
			{
				currMainPrg = lastRtEvent.getMainPrgCreator();
			}
			// The cached command is rebuilt only when the requested type differs from the previous
			// call's; otherwise the same command object is queued again.
			if(resType != prevResType)
			{
				//If resType has changed we need to modify command object.
				cmd = Command.createEvaluateCommand
					(task.getTaskId(), resType, id, expIdx, clientManager, currMainPrg, task.getContextTask().getTaskId());
			}
			cmds.addCmd(cmd);
			// the server sets the result through setResultValue()
			clientManager.getServer().callAppServer(false, this);
			if(resType != DATA_TYPE_BLOB)
			{
				strRes = this.resultValue;
			}
			else
			{
				// a single blank stands for an empty result
				if(this.resultValue!=null && this.resultValue.equals(" ")) 
				{ 	
					strRes = "";
				}
				else
				{
					strRes = Record.byteStreamToString(this.resultValue);
				}
			}
		}
		// Recorded in both branches, so a client evaluation also updates the type used to decide
		// command reuse.
		prevResType = resType;
		return strRes;
	}

	protected ReturnValue evaluate(int expIdx)
	{
		String value = null;
		char valType;
		// no specific result type is expected
		if(computedByClient())
		{			
			ExpressionEvaluator.ExpVal val = ExpressionEvaluator.eval(expBytes, ExpressionInterface.STORAGE_ATTR_NONE, task);
			if(val.isNull_)
			{
				value = null;
			}
			else
			{
				value = val.toMgVal(); 
			}
			valType = val.Attr_;
		}
		else
		{
			value = evaluate(ExpressionInterface.STORAGE_ATTR_NONE, expIdx);
			// type was set by setResultValue during the server round trip in the call above.
			valType = type;
		}
		return new ReturnValue(value, valType);
	}
	
	protected boolean computedByClientOnly()
	{
		//Pre: computeBy holds 'S' or 'C'
		if(computeBy != 'C')
		{
			return false; 
		}
		return true;
	}
	
	protected boolean computedByServerOnly()
	{
		//Pre: computeBy holds 'S' or 'C'
		if(computeBy != 'S')
		{
			return false; 
		}
		return true;
	}
	
	protected void fillData(Task task)
	{
		XMLparser xmlParser = clientManager.getXMLParser();
		int expEndIndex = xmlParser.getXMLdata().indexOf("/>", xmlParser.getCurrIndex());
		// The first task given is kept, and later calls do not replace it.
		if(this.task == null)
		{
			this.task = task;
		}		
		if(expEndIndex != -1 && expEndIndex < xmlParser.getXMLdata().length())
		{
			// Moves the index past the word exp so the tokenized text starts after it; afterwards
			// the index jumps past the closing />.
			xmlParser.add2CurrIndex(xmlParser.getXMLsubstring(expEndIndex).indexOf("exp") + "exp".length());
			initElements(XMLparser.getTokens(xmlParser.getXMLsubstring(expEndIndex), "\""));
			xmlParser.setCurrIndex(expEndIndex + "/>".length());
		}
		else
		{
			clientManager.writeErrorToLog("in Command.FillData() out of string bounds");
		}
	}
	
	private void buildByteArray(String expStr)
	{
		String byteNumStr;
		// Each byte takes two hex digits, so empty or odd-length strings are rejected and expBytes
		// stays unchanged; for example "0AFF" yields two bytes, from 0x0A and 0xFF.
		if(expStr == null || expStr.length() == 0 || (expStr.length() % 2) != 0)
		{
			clientManager.writeErrorToLog("in Expression.buildByteArray() expStr cannot be changed " + expStr);
			return;
		}
		expBytes = new byte[expStr.length()/2];
		for(int i = 0; i < expStr.length(); i = i + 2)
		{
			byteNumStr = expStr.substring(i, i + 2);			
			expBytes[i/2] = NUM_TYPE.toSByte(Integer.valueOf(byteNumStr, 16));
		}
	}
	
	private boolean computedByClient()
	{
		// Any value other than 'S', including an unset '\0', counts as client-computed, so this
		// and computedByClientOnly can differ for characters other than 'C'.
		if(computeBy == 'S')
		{
			return false;
		}
		return true;
	}
}
