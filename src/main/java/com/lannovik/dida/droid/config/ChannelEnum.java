/*
 * Maps distribution channel names to integer codes. Each constant pairs a lowercase name string
 * with a value, and getChannelValue turns a name into its code. The value is not the ordinal and
 * the values are not contiguous; for example, no constant has 20 or 75. Read codes through
 * getValue, never through ordinal().
 */
package com.lannovik.dida.droid.config;

public enum ChannelEnum {
	OTHER("other", 0),
	APPSTORE("appstore",1),
	BAIDU("baidu", 2),
	TENCENT("tencent", 3),
	ANZHI("anzhi", 4),
	QIHU("360", 5),
	XIAOMI("xiaomi", 6),
	WANDOUJIA("wandoujia", 7),
	UMENG("umeng", 8),
	DIANSHANG("dianshang", 9),
	MANUFACTURER("manufacturer", 10),
	OFFLINE("offline", 11),
	MEIZU("meizu", 12),
	LUNTAN("luntan", 13),
	
	TIEBA("tieba", 14),
	PC("pc", 15),
	LXLSD("lxlsd", 16),
	LIQU("liqu", 17),
	UC("uc", 18),
	ANBEI("anbei", 19),
	
	TUIGUANG1("tuiguang1", 21),
	TUIGUANG2("tuiguang2", 22),
	TUIGUANG3("tuiguang3", 23),
	TUIGUANG4("tuiguang4", 24),
	CHANGGUANTUIGUANG("changguantuiguang", 25),
	QIHU_H("360_h", 31),
	XIAOMI_H("xiaomi_h", 32),
	BAIDU_H("baidu_h", 33),
	TENCENT_H("tencent_h", 34),
	WEIXIN("weixin", 35),
	QQ("qq", 36),
	JIFENG("jifeng", 37),
	SOUGOU("sougou", 38),
	JINLI("jinli", 39),
	OPPO("oppo", 40),
	MUMAYI("mumayi", 41),
	ZGMM("zgmm", 42),
	MENHU_3G("menhu_3g", 43),
	SANX("sanx", 44),
	TUIGUANG5("tuiguang5", 45),
	LTWSD("ltwsd", 46),
	NDUO("nduo", 47),
	WXAZ("wxaz", 48),
	HUAWEI("huawei", 49),
	QIYI("qiyi", 50),
	RUIXI("ruixi", 51),
	SUNYOU("sunyou", 52),
	SHICHANGHD("shichanghd", 53),
	_91("91", 54),
	ANDROID("android", 55),
	YINGYONGHUI("yingyonghui", 56),
	BAOPING("baoping", 57),
	YOUYI("youyi", 58),
	DIANXIN("dianxin", 59),
	ZHONGYI("zhongyi", 60),
	MAIKERUI("maikerui", 61),
	LEDIAN("ledian", 62),
	RUBAO("rubao", 63),
	LESHI("leshi", 64),
	JUJING("jujing", 65),
	QUANMENG("quanmeng", 66),
	SHENGSHIJIANGSHAN("shengshijiangshan", 67),
	KUHUI("kuhui", 68),
	YOUMENG("youmeng", 69),
	TIANTIANLEXUN("tiantianlexun", 70),
	ZHONGCHUANGWANGXIN("zhongchuangwangxin", 71),
	WEIYIWANGLUO("weiyiwangluo", 72),
	ZHONGYIWANGLUO("zhongyiwangluo", 73),
	NAYIXIN("nayixin", 74),
		
	ZHENGYANG("zhengyang", 76),
	DUOKU("duoku", 77),
	YIQILIAN("yiqilian", 78),
	YOUMENG1("youmeng1", 79),
	ZHUOYI("zhuoyi", 80),
	XIANSHANG("xianshang", 81),
	HANGCHENG("hangcheng", 82),
	KADOU("kadou", 83),
	MEIQUAN("meiquan", 84),
	DIANDA("dianda", 85),
	JUKU("juku", 86);
	
	private String name;
	private int value;

	ChannelEnum(String name, int value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Scans values() in declaration order with case-sensitive equals and returns the first match.
	 * getChannelValue("360") gives 5, while "XIAOMI", null or any unknown name falls through to 0,
	 * which is also the code of OTHER.
	 */
	public static int getChannelValue(String name) {
		for (ChannelEnum channel : ChannelEnum.values()) {
			if (channel.getName().equals(name)) {
				return channel.value;
			}
		}
		return 0;
	}
	
	/**
	 * Returns the channel string, such as "360", not the constant identifier QIHU that Enum.name()
	 * gives.
	 */
	public String getName() {
		return name;
	}
	/**
	 * Changes the shared enum constant for the whole process, so later lookups by the old name
	 * stop matching.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}

	
}
