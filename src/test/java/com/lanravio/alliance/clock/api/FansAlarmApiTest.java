/*
 * Checks that FansAlarmApi.performRequest answers on the calling thread with the version detail
 * the StubServer holds, and that repeated calls don't keep file descriptors open.
 */
package com.lanravio.alliance.clock.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanravio.alliance.clock.api.request.FansApiRequest;
import com.lanravio.alliance.clock.api.request.RequestHeader;
import com.lanravio.alliance.clock.api.response.FansApiResponse;
import com.lanravio.alliance.clock.api.response.VersionUpgradeDetail;
import com.lanravio.stub.StubServer;
import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FansAlarmApiTest {

	@Test
	public void performRequestAnswersTheVersionDetailSynchronously() throws Exception {
		StubServer.start();
		// performRequest returns the response itself, so the assertions can follow with no
		// waiting; the cast to the VersionUpgradeDetail response is unchecked.
		FansApiResponse<VersionUpgradeDetail> response = (FansApiResponse<VersionUpgradeDetail>) FansAlarmApi
				.performRequest(new FansApiRequest(new RequestHeader(FansAlarmApi.VERSIONUPGRADE, "10000"), null));
		assertTrue(response.isSuccess());
		VersionUpgradeDetail detail = response.getData();
		assertEquals("1.1.0", detail.getVersionName());
		assertEquals("http://www.alarmhub.example:22580/files/package/fansclock-1.1.0.apk", detail.getDownloadUrl());

		// each call's client is closed with its connections: the open files don't grow with the calls
		long before = openFiles();
		for (int i = 0; i < 10; i++) {
			FansAlarmApi.performRequest(new FansApiRequest(new RequestHeader(FansAlarmApi.VERSIONUPGRADE, "10000"), null));
		}
		// The pause lets closed sockets be released before counting; fewer than 5 new descriptors
		// over ten calls allows for a few opened by other work.
		Thread.sleep(200);
		assertTrue(openFiles() - before < 5);
	}

	private static long openFiles() {
		// The cast works only where the JVM's operating-system bean is the Unix one, so this check
		// needs a Unix-like host.
		return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
	}
}
