/**
 * 替身（stand-in）：電信業者的簡訊計費服務在此無法取得，由這個類別代替。
 * 它一律回答未付款；只有測試自己的呼叫可以把 paid 設為 true。
 */
final class SmsBilling
{

	/**付款是否成功，只由測試設定*/
	static boolean paid = false;

	/**送出付費簡訊，回傳是否付款成功*/
	static boolean pay ()
	{
		return paid;
	}
}
