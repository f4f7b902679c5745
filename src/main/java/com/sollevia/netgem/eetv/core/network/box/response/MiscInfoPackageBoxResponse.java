/*
 * Converts a response bundle of catchup info, a downloadToGo string and disk info into a
 * MiscInfoPackage model.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.MiscInfoPackage;

public class MiscInfoPackageBoxResponse {

	private CatchupInformationBoxResponse catchup;

	private String downloadToGo;

	private DiskInformationBoxResponse disk;

	public MiscInfoPackage toMiscInfoPackage() {
		final MiscInfoPackage miscInfoPackage = new MiscInfoPackage();
		// catchup and disk are dereferenced without checks, so both must be present in the
		// response.
		miscInfoPackage.setCatchupInformation(catchup.toCatchupInformation());
		miscInfoPackage.setDownloadToGo(downloadToGo);
		miscInfoPackage.setDiskInformation(disk.toDiskInformation());
		return miscInfoPackage;
	}

}
