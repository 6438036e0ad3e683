/*
 * Holds the fixed text lines for the SMS purchase and status screens, plus a code string built
 * once at class load. The static initializer calls readSaveData, which reads three ints from the
 * /w.w resource and formats them. When data is found, code becomes versionTag, the data and "PM"
 * joined; otherwise code stays empty and fullCode is "NOFILE".
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Messages
{
	public static String productCode = "000000000";
    
    public static String code = "";
	
	/**
	 * Each prompt array starts with a title line whose leading "T" makes TextOverlay centre it and
	 * drop that character.
	 */
	public static String[] bombMessages = new String[]
	{
		"T获得10颗炸弹",
		"您的所有炸弹已用",
		"完，发送1条短信秘",
		"籍(2元/条)可以增加",
		"10颗炸弹，按7键",
		"投掷炸弹。客服",
		"000-00000000"};
	
	public static String[] bigThrowMessages = new String[]
	{
		"T获得3次大招",
		"您的大招次数已用",
		"完，发送1条短信秘",
		"籍(2元/条)可以增加3",
		"次大招机会，按9键",
		"释放大招。客服",
		"000-00000000"};
	
	public static final String[] skillMessages = new String[]
	{
		"T必杀技能",
		"您尚未必杀技能",
		"发送1条短信秘籍",
		"(2元/条)学习该技能，",
		"学习后按9键释放",
		"该必杀技。客服",
		"000-00000000"};
	
	public static final String[] registerMessages = new String[]
    {
		"T正版验证",
		"本号码终身永久享",
		"受游戏乐趣需开启",
		"本游戏正版，只需",
		"连续发送3条短信",
		"秘籍，(2元/条，不含",
		"通信费，共计6元)客",
		"服000-00000000"};
	
	public static final String[] activatedMessages = new String[]
    {
		"游戏已经激活，系",
		"统已经保存您的激",
		"活信息，请注意适",
		"时保存游戏。"};
	
	public static final String[] successMessages = new String[]
    {
	    	"操作成功，谢谢您",
			"的支持！请注意适",
			"时保存游戏。"};
	
	public static final String[] restoreMessages = new String[]
    {
	    	"T复活玩家",
			"是否厌倦重新开始",
			"游戏？发送1条短",
			"信秘籍(2元/条，不含",
			"通信费)就能原地复",
			"活，保留当前积分",
			"和游戏进度。客服",
			"000-00000000"};
	
	public static final String[] saveMessages = new String[]
	{	"T开启刻录硬盘",
			"尚未开启刻录硬盘，",
			"无法保存游戏。发",
			"送1条短信秘籍(2",
			"元/条，不含通信费)开",
			"启刻录硬盘，本号",
			"码永久有效。客服",
	    	"000-00000000"};
	
	private static String versionTag = "J 236";
	private static String saveSlot = null;	
	private static String fullCode = null;
	// builds the code from the bundled /w.w resource, if present
	static
	{
		String data = readSaveData();
		if (data != null)
		{
			// For slot 5, level 2 and score 300 the data is "G5W2PS300", so code is "J
			// 236G5W2PS300PM".
			fullCode = versionTag + data + "PM";
			code = fullCode;
		}
		else
		{
			saveSlot = "NOFILE";
			fullCode = saveSlot;
		}
	}

	private static String readSaveData()
	{
		String dataRead = null;
		InputStream fileReader = "".getClass().getResourceAsStream("/w.w");
		DataInputStream dataIn = new DataInputStream(fileReader);

		// Reading happens only when the resource was found; otherwise dataRead stays null.
		if (fileReader != null)
		{
			try
			{
				int slot = dataIn.readInt();
				int level = dataIn.readInt();
				int score = dataIn.readInt();
				
				saveSlot = String.valueOf(slot);
				dataRead = "G" + saveSlot + "W" + level + "PS"+score;
			}
			catch (IOException e)
			{
				// A failed read leaves dataRead null and saveSlot unset, so the static block takes
				// the NOFILE path.
				e.printStackTrace();
			}
			finally
			{
				try
				{
					// Closing the DataInputStream also closes the resource stream it wraps.
					dataIn.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return dataRead;
	}
}
