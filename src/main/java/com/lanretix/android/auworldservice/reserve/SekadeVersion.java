package com.lanretix.android.auworldservice.reserve;

import app.auid.AuidStore;

/** Sekadeのバージョン */
public enum SekadeVersion {
	SekadeV1("SekadeV1"),
	SekadeV2("SekadeV2");

	/** ラベル */
	private String label;

	/**
	 * コンストラクタ
	 * @param label ラベル
	 */
	private SekadeVersion(String label) {
		this.label = label;
	}

	/**
	 * 予約種別からバージョンを判定する
	 * @param reserveKind 予約種別
	 * @return バージョン
	 */
	static SekadeVersion of(AuidStore.ContractInfo.ReserveKind reserveKind) {

		// Null yields null, not a version. Otherwise only Au gives SekadeV2; every other kind
		// falls to the default and gives SekadeV1.
		if (reserveKind == null) {
			return null;
		}

		switch(reserveKind) {
			default:
				return SekadeV1;
			case Au:
				return SekadeV2;
		}
	}

	/**
	 * ラベルを取得する
	 * @return ラベル
	 */
	public String getLabel() {
		return label;
	}
}
