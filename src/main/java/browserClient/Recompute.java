package browserClient;

import java.util.Vector;

/**
 * this class represents a recompute tag in the xml
 */
public class Recompute implements ConstInterface, InternalInterface
{

    /** the mode of recompute (client/server/ on change) */
    private char rcmpMode;

    /** the owner of this rcmp object */
    private Field ownerFld = null;

    /** table of dd fields to compute */
    private FieldsTable fields = null;

    /** form properties */
    private PropTable formProps = null;

    /** control properties */
    private PropTable ctrlProps = null;

    /** distinguish between first and other fields in xml */
    private boolean isOwnerFld = true;

    /** owner task */
    private Task task = null;

    private final static char RCMP_BY_CLIENT = 'C';
    private final static char RCMP_BY_SERVER = 'S';
    private final static char RCMP_BY_SERVER_ON_CHANGE = 'O';

    private final ClientManager clientManager;
    private final EventsManager eventsManager;
    private final XMLparser xmlParser;

    /** for a server request must have a server command */
    private Command cmd = null;

    /** needed to add the server command and then retrieve thru it's factory */
    private CommandsTable cmds = null;

    /** Recompute monitor instance */
    private final FlowMonitorQueue flowMonitor;

    /** vector of sub forms */
    private Vector subForms = null;


    /**
     * initialize elements according to tokens
     * 
     * @param attrs
     *            Vector(key,val)
     * @param currDataView
     *            DataView
     */
    private void initElements(Vector attrs, DataView currDataView)
    {
        String attrName, attrValue;
        Field currFld;

        for (int i = 0; i < attrs.size(); i += 2)
        {
            attrName = (String) attrs.elementAt(i);
            attrValue = (String) attrs.elementAt(i + 1);

            if (attrName.equals("id"))
            {
                // adding the current field to the master fields table.
                currFld = currDataView.getField(XMLparser.getInt(attrValue));

                if (isOwnerFld)
                {
                    ownerFld = currFld;
                    ownerFld.setRecompute(this);
                }
                else
                {
                    if (fields == null)
                        fields = new FieldsTable(clientManager);

                    // add the field to the recomputed field table and mark is as recomputed
                    currFld.setRecomputed();
                    fields.addField(currFld);
                }
            }
            else if (attrName.equals("recompute_by"))
            {
                rcmpMode = (attrValue).charAt(0);
            }
            else if (attrName.equals("name"))
            {
                // the name attribute is ignored
            }
            else
            {
                clientManager.writeErrorToLog(new StringBuffer()
                		.append("There is no such tag in Recompute class. Insert case to Recompute.initElements for ")
                		.append(attrName).toString());
            }
        }
    }


    /**
     * execute - activated from field compute. it updates the recomputed fields values either from the server or the client
     * 
     * @param currRecord
     */

    protected void execute(Record currRecord)
    {
        try
        {
            currRecord.setInRecompute(true);        	
        	
	        // recompute by the server unless recompute_by="C"
	        if (rcmpMode != RCMP_BY_CLIENT)
	        {
				// refresh the sub forms prior to the server request
				if (recSuffixSubForms())
				{
		           task.getDataView().getFieldsTab().setServerRcmp(true);
		            
		           // if command wasn't created yet => add it only once.
		           if (cmd == null)
		           {
		                cmd = Command.createRecomputeCommand(task.getTaskId(),
		                        Integer.toString(ownerFld.getId()),clientManager);
		                cmds = task.getMGData().getServerCmdsTab();
		           }
		           if (cmds != null)
		           {
		                cmds.addCmd(cmd);
		                // now, send the server request 
		                clientManager.getServer().callAppServer(false);
		           }
		           else
		           {
		                clientManager.writeErrorToLog("in Recompute.execute() commands table not found. Recompute wasn't sent to the server!");
		           }
				}
	        }
	        else
	        {
	            try
	            {
	                if (formProps != null)
	                {
	                    formProps.refreshDisplay(false /* property only */, false /* property only */); 
	                }
	
	                if (ctrlProps != null)
	                {
	                    ctrlProps.refreshDisplay(false /* property only */, false /* property only */);
	                }
	
	                if (fields != null)
	                { // refresh intermediate fields
	                    Field tmpFld;
	                    for (int i = 0; i < fields.getSize(); i++)
	                    {
	                        tmpFld = fields.getField(i);
		                if (tmpFld.isVirtual() || task.getMode() != TASK_MODE_QUERY || clientManager.getEnvironment().allowUpdateInQueryMode())
				{
				    if (!tmpFld.isInEvalProcess())
				    {
					tmpFld.compute(true);
					tmpFld.updateDisplay();
				    }	
				}	
	                    }
	                }
	                // add recompute event indication
	                flowMonitor.addRecompute(ownerFld.getVarName());
	            } 
	            catch (Exception e)
	            {
	                clientManager.writeErrorToLog(new StringBuffer()
	              		.append("in Recompute.execute(): ").append(e.getMessage()).toString());
	            }
	        } //end of else
        }
        finally
        {
        	currRecord.setInRecompute(false);
        }
    }


    /**
     * Constructor - set references
     * 
     * @param master the multi generic's object
     */
    protected Recompute(ClientManager master)
    {
        clientManager = master;
        xmlParser = clientManager.getXMLParser();
        eventsManager = clientManager.getEventsManager();
        flowMonitor = eventsManager.getFlowMonitorQueue();
    }


    /** 
     * return whether there is recompute by server
     */
    protected boolean isServerRcmp()
    {
        if (rcmpMode == RCMP_BY_CLIENT)
        {
            return false;
        }
        return true;
    }


    /** 
     * return whether we need to notify the server in case of a change
     */
    protected boolean notifyServerOnChange()
    {
        if (rcmpMode != RCMP_BY_SERVER_ON_CHANGE)
        {
            return false;
        }
        return true;
    }


    /**
     * fillFldField
     * 
     * @param currDataView
     *            DataView
     */
    private void fillFldField(DataView currDataView)
    {
        int indexTmp;
        String fldTagStr = "";

        if (isOwnerFld)
            indexTmp = xmlParser.getXMLdata().indexOf(">",
                    xmlParser.getCurrIndex());
        else
            indexTmp = xmlParser.getXMLdata().indexOf("/>",
                    xmlParser.getCurrIndex());

        if ((indexTmp != -1) && (indexTmp < xmlParser.getXMLdata().length()))
        {
            fldTagStr = xmlParser.getXMLsubstring(indexTmp);
            xmlParser.add2CurrIndex(fldTagStr.indexOf("fld") + "fld".length());
            initElements(XMLparser.getTokens(xmlParser.getXMLsubstring(indexTmp),
                    "\""), currDataView);

            if (isOwnerFld)
            {
                indexTmp++;
                xmlParser.setCurrIndex(indexTmp); // jumping to the next tag
            }
            else
                xmlParser.setCurrIndex(indexTmp + "/>".length()); // skipping to the next tag
        }
        else
        {
            clientManager.writeErrorToLog("in Command.FillData() out of bounds");
        }
    }


    /**
     * fill the data of the parsed xml data
     * 
     * @param currDataView
     *            the data view to fill the data from
     * @param parTask
     *            the task to which this recompute is belong to
     */
    protected void fillData(DataView currDataView, Task parTask)
    {
        String tagName;
        // save the task
        task = parTask;
        isOwnerFld = true;

        tagName = xmlParser.getNextTag();
        while (initInnerObjects(tagName, currDataView))
        {
            tagName = xmlParser.getNextTag();
        }
    }


    /** 
     * initInnerObjects
     * 
     * @param tagName
     *            xml tag
     * @param currDataView
     *            DataView
     * @return boolean
     */
    private boolean initInnerObjects(String tagName, DataView currDataView)
    { 
    	if (tagName.equals("fld"))
    	{
    		if (isOwnerFld)
    		{
    			fillFldField(currDataView);
    			isOwnerFld = false;
    		} 
    		else
    		{
    			fillFldField(currDataView);
    		}
    	} 
    	else if (tagName.equals("control"))
    	{
    		// property
    		if (ctrlProps == null)
    			ctrlProps = new PropTable(clientManager);
    		
    		ctrlProps.fillDataByExists(task);
    	} 
    	else if (tagName.equals("form"))
    	{
    		// property
    		if (formProps == null)
    			formProps = new PropTable(clientManager);
    		
    		formProps.fillDataByExists(task);
    	} 
    	else if (tagName.equals(new StringBuffer().append('/').append("fld").toString()))
    	{
    		xmlParser.setCurrIndex2EndOfTag(); 
    		return false;
    	} 
    	else
    	{
    		clientManager.writeErrorToLog(new StringBuffer()
    				.append("There is no such tag in Recompute. Insert else if to Recompute.initInnerObjects for ")
    				.append(tagName).toString());
    		return false;
    	}
    
    	return true; // skip to the next element
    }

    /**
     * recSuffixSubForms 
     *         refreshes the sub forms whose refresh depends on the owner field.
     * @return
     *         true to continue. False for breaking the execution.
     *
     */
    private boolean recSuffixSubForms()
    {
   	
    	boolean continueExec = true;
    	Task nextTask;
    	if (subForms == null)
    	{
    		subForms = new Vector();
    		TasksTable subTasks = task.getSubTasks();
 	
    		if (subTasks != null)
    		{
    			for (int i=0 ; i< subTasks.getSize() ; i++)
    			{
    				nextTask = subTasks.getTask(i);
    				// we refresh only in case that the control's
    				// field is involved
    				if (nextTask.refreshesOn(ownerFld.getId()))
    					subForms.addElement(nextTask);
    			}
    		}
    	}
  
    	int i;
    	for (i=0; continueExec && i< subForms.size(); i++)
    	{
    		nextTask = (Task)subForms.elementAt(i);
   			
    		eventsManager.handleInternalEvent(nextTask,MG_ACT_REC_SUFFIX);	
   		
    		continueExec = !eventsManager.stopExecution();
    	}
   		
    	// the execution was stopped: handle the sub forms refreshed before the failing one
    	if (!continueExec)
    	{
    		try
    		{	
    			// switch-off force execution
    			eventsManager.setStopExecution(false);
    			
    			for (int j=0; j < i-1; j++)
    			{
   					nextTask = (Task)subForms.elementAt(j);
    				eventsManager.handleInternalEvent(nextTask,MG_ACT_REC_PREFIX);	
    			}
    		} finally
    		{
    			//turn on force execution back
    			eventsManager.setStopExecution(true);
    		}
   		}
   		return continueExec;
   	}
  
}
