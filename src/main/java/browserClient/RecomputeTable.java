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
        String tagName = xmlParser.getNextTag();
        while (initInnerObjects(tagName,currDataView,currTask))
        {
        	tagName = xmlParser.getNextTag();
        }
    }
    
    /**
     * Handle one inner tag
     * @param tagName is the name (type) of the tag
     * @param theView is the dataView
     * @param theTask is the current task
     * @return true if needed to jump to next tag or false if needed to pop out tags
     */
    private boolean initInnerObjects(String tagName, DataView theView, Task theTask)
    {
        if (tagName == null )
            return false;
        if(tagName.equals("recompute"))
        {
        	int indexTmp = xmlParser.getXMLdata().indexOf(">",xmlParser.getCurrIndex());
            xmlParser.setCurrIndex(indexTmp+1);  // jumping to the next tag
            return true;
        }
        else if(tagName.equals("fld"))
        {
            Recompute refRecomputeTab = new Recompute(clientManager);
            refRecomputeTab.fillData(theView,theTask);
            return true;
        }
        else if (tagName.equals(new StringBuffer().append('/').append("recompute").toString()))
        {
        	xmlParser.setCurrIndex2EndOfTag();
            return false;  //  recompute node closed, quit from the loop
        }
        else
        {
            clientManager.writeErrorToLog(new StringBuffer()
            		.append("There is no such tag in <recompute>, add case to RecomputeTable.initInnerObjects for ").append(tagName).toString());
            return false;
        }
    }
 
}
