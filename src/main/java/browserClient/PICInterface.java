package browserClient;

public interface PICInterface
{
   /** PIC opcodes to parse the PIC data string */
   final static int PIC_X       =   1;  // 'X' character
   final static int PIC_U       =   2;  // 'U' character 
   final static int PIC_L       =   3;  // 'L' character 
   final static int PIC_N       =   4;  // 'N' character or '9'
   final static int PIC_YY      =   5;  // 'YY' - year yy digits 
   final static int PIC_YYYY    =   6;  // 'YYYY' - year yyyy digits
   final static int PIC_MMD     =   7;  // 'MM' in DD-MM-YY(YY) format
   final static int PIC_MMM     =   8;  // 'MM' in YY(YY)-MM-DD format
   final static int PIC_DD      =   9;  // 'DD' 
   final static int PIC_DDD     =   10; // daynames short 
   final static int PIC_DDDD    =   11; // daynames long 
   final static int PIC_W       =   12; // months short 
   final static int PIC_WWW     =   13; // months long 
   final static int PIC_HH      =   14; // hours 
   final static int PIC_MMT     =   15; // minutes 
   final static int PIC_SS      =   16; // seconds
   final static int PIC_PM      =   17;  // 'PM' - printed/non-printed 
   final static int PIC_HYYYYY  =   18;  // 'YYYY' - in Julian date time  
   final static int PIC_HL      =   19; // 'Z'
   final static int PIC_HDD     =   20; // 'DD' Julian date time
   final static int PIC_LOCAL   =   23; // lowest local code
   final static int PIC_JY1     =   23; // 'J' "modified Julian" - 1900 + 3 digits
   final static int PIC_JY2     =   24; // 'j' "Julian" - 1900 + 4 digits
   final static int PIC_JY4     =   25; // 'jy' - 1900 + 6 digits
   final static int PIC_YJ      =   26; // 'YJ'- 1900 + 2 digits
   final static int PIC_BB      =   27; // 'BB' - Buddhist year
   final static int PIC_MAX_OP  =   31;  // max of items in the pic array 
   
   /** a) null characters to print, b) notice that NULL_CHAR value 
     * is-1,therefore there is no confusion based on extra  
     * character exists in the pic string. */  
   final static int NULL_CHAR  =  -1;
   
   final static int  DB_STR_MAX =  255;
  
   /** some julian date related constsants */
   final static int DAYSINFOURCENT = 146097; /* days in 400 years */
   final static int DAYSINCENTURY  = 36524;  /* 365 *100 + leap */
   final static int DAYSINFOURYEAR = 1461;   /* 4 x 365 + 1 */
   final static int DAYSINYEAR     = 365;
   final static int DAYSINMONTH    = 31;
   final static int DATE_BUDDHIST_GAP = 543; /* to calculate buddhist year */
   
   /** array to determine day in years */
   final static int[] date_day_tab = datedaytab();
   
   /** strings for printing the dates, days, etc long and short outputs */
   final static String[] date_month_str  =  {
   	                      "          ",  //0
   	                      "January   ",  //1
   	                      "February  ",  //2
   	                      "March     ",  //3
   	                      "April     ",  //4
   	                      "May       ",  //5
   	                      "June      ",  //6
   	                      "July      ",  //7
   	                      "August    ",  //8
   	                      "September ",  //9
   	                      "October   ",  //10
   	                      "November  ",  //11
   	                      "December  "   //12
                     };
   final static String[] date_dow_str =  {
   	 					  "          ",
   	 					  "Sunday    ",
   	 					  "Monday    ",
   	 					  "Tuesday   ",
   	 					  "Wednesday ",
   	 					  "Thursday  ",
   	 					  "Friday    ",
   	 					  "Saturday  " 
   };
   
   final static  String DEFAULT_DATE   = "693961";
   final static  String DEFAULT_TIME   = "0";
   
   
   /** cumulative number of days at the end of each month in a non-leap year */
   static int[] datedaytab()
   {
   	  	int[] date_day_table  = new int[13];
   	  	date_day_table[1]     = 31;
      	date_day_table[2]     = 59;
      	date_day_table[3]     = 90;
      	date_day_table[4]     = 120;
      	date_day_table[5]     = 151;
   	    date_day_table[6]     = 181;
        date_day_table[7]     = 212;
        date_day_table[8]     = 243;
        date_day_table[9]     = 273;
        date_day_table[10]    = 304;
        date_day_table[11]     = 334;
        date_day_table[12]     = 365;
        return  date_day_table;
   }

}
