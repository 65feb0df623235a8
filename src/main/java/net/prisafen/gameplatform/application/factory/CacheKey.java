package net.prisafen.gameplatform.application.factory;

/**
 * 缓存键值，用于保存登录用户相关的数据
 */
public class CacheKey {
   
	/**
	 * @Title: 将数据对象缓存在内存中, key定义(具体参见接口定义文档)
	 * @Description: 存取所需要缓存在内存中的对象
	 */
	public static class Bean {
		// 缓存用户对象（自定义用户）
		public static final int USER = 100;
		
		// 缓存初始化得到的用户广告
		public static final int BANNER = 101;
		
		// 缓存商品
		public static final int PAYMENT = 102;
		
		// 缓存订单
		public static final int ORDER = 103;
		
		//缓存三网通网关响应码与内容
		public static final int INSTRUCTIONSCMCC = 104;
	}
}
