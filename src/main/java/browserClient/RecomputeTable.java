package browserClient;

/**
 * The class RecomputeTable represents a xml tag called "recompute".
 */
public class RecomputeTable implements ConstInterface 
{
	private ClientManager clientManager; 
	private XMLparser xmlParser;
	
    /**
     * Construct a new RecomputeTable object and set his references.
     */
	protected RecomputeTable(ClientManager master)
    {
		clientManager = master;
		xmlParser = clientManager.getXMLParser();
    }
 
    /**
     * Fill the XML data details according to it.
     * @param currDataView  - the mapping data-view of the task.
     * @param currTask  - the task objects
     */                         
    protected void fillData(DataView currDataView, Task currTask)
    {
        String tmp = xmlParser.getNextTag();
        while (initInnerObjects(tmp,currDataView,currTask))
        {
        	tmp = xmlParser.getNextTag();
        }
    }
    
    /**
     * Handle one inner tag
     * @param tmp is the name (type) of the tag
     * @param theView is the dataView
     * @param theTask is the current task
     * @return true if needed to jump to next tag or false if needed to pop out tags
     */
    private boolean initInnerObjects(String tmp, DataView theView, Task theTask)
    {
        if (tmp == null )
            return false;
        if(tmp.equals("recompute"))
        {
        	int indexTmp = xmlParser.getXMLdata().indexOf(">",xmlParser.getCurrIndex());
            xmlParser.setCurrIndex(indexTmp+1);  // jumping to the next tag
            return true;
        }
        else if(tmp.equals("fld"))
        {
            Recompute refRecomputeTab = new Recompute(clientManager);
            refRecomputeTab.fillData(theView,theTask);
            return true;
        }
        else if (tmp.equals(new StringBuffer().append('/').append("recompute").toString()))
        {
        	xmlParser.setCurrIndex2EndOfTag();
            return false;  //  recompute node closed, quit from the loop
        }
        else
        {
            clientManager.writeErrorToLog(new StringBuffer()
            		.append("There is no such tag in <recompute>, add case to RecomputeTable.initInnerObjects for ").append(tmp).toString());
            return false;
        }
    }
 
}
