/*
 * Holds the tasks of an MG data in load order. fillData reads consecutive "task" tags from the
 * shared XML parser, appending a new Task for each and letting it fill itself, and stops at the
 * first other tag or at the end. buildXML writes the tasks in that order.
 */
package browserClient;

import java.util.Vector;

public class TasksTable implements ConstInterface
{
	private Vector tasks;
	private ClientManager clientManager;
  private XMLparser xmlParser;


  /**
   * Matches either the current or the original task id. The first match wins, and null is returned
   * when none matches.
   */
  protected Task getTask(String taskId) 
  {
		Task task,foundTask=null;
		
		for (int i=0;i<tasks.size();i++)
		{
			task=(Task)tasks.elementAt(i);	
			if (task.getTaskId().equals(taskId) || task.getOriginalTaskId().equals(taskId))
			{
				foundTask=task;
				break;
			}	
		} 
		return foundTask;
  }


  /**
   * An out-of-range index gives null instead of throwing.
   */
  protected Task getTask(int index) 
  {
		Task task=null;
		
      if ((index >= 0) && (index < tasks.size()))  
        task=(Task)tasks.elementAt(index);
      return task;
  }

  
  protected void removeTask(Task task) 
  {
    tasks.removeElement(task);
  } 
  
  
  protected TasksTable(ClientManager clientManager)
  {
    this.clientManager=clientManager;
    xmlParser=this.clientManager.getXMLParser();
    tasks=new Vector();
  }


  protected void addTask(Task task)
  {
    tasks.addElement(task);
  }
  

  protected void fillData(MGData mgData,boolean first,Task mainTask)
   {
		String xmlTag;
    boolean fillSucceed;
    
    xmlTag=xmlParser.getNextTag();  
    fillSucceed=initInnerObjects(xmlTag,mgData,first,mainTask);
    while(fillSucceed)
    {
      xmlTag=xmlParser.getNextTag();
      fillSucceed=initInnerObjects(xmlTag,mgData,first,mainTask);
    }
  }


  protected int getSize()
  {
    return tasks.size();
  }


  /**
   * Each task is appended before it fills itself, so it is already in the table while its data is
   * read. A null or non-"task" tag ends the loop.
   */
  private boolean initInnerObjects(String xmlTag,MGData mgData,boolean first,Task mainTask)
  {
  	boolean fillSucceed=true;
    Task newTask;
    
    if (xmlTag == null)
      fillSucceed=false;      
    else if (xmlTag.equals("task"))
    {
    	newTask = new Task(clientManager);
      tasks.addElement(newTask);
      newTask.fillData(mgData,first,mainTask);
    }
    else 
      fillSucceed=false;     

    return fillSucceed;         
  }
    
    
  protected void buildXML(StringBuffer sb)
  {
    for(int i=0;i < getSize();i++)
      getTask(i).buildXML(sb);
  }
}
