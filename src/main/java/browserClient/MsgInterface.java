package browserClient;

//========================================
public interface MsgInterface 
{
  //---------------------------------------
  public String getMessageString (int code);
  
  //---------------------------------------
}
