package com.lanretix.android.auworldservice.reserve;

public class ReserveHttpData$ResponseBodyDeactivate extends ReserveHttpData$ResponseBase {
	// 契約情報廃止(Deactivate)レスポンスパラメータ
}
