/*
 * Converts DNS lookup output into DnsResult objects with separate IPv4, IPv6 and combined string
 * lists. An IpSet's three arrays are each converted through IpListUtil, while resolved InetAddress
 * values are sorted by address family and leave the combined list empty.
 */
package com.tencent.ysdk.shell;

import com.tencent.msdk.dns.core.IpSet;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DnsResultBuilder {

	public static DnsResult fromIpSet(IpSet ipSet) {
		List<String> v4Ips = IpListUtil.toList(ipSet.v4Ips);
		List<String> v6Ips = IpListUtil.toList(ipSet.v6Ips);
		List<String> ips = IpListUtil.toList(ipSet.ips);
		return new DnsResult(v4Ips, v6Ips, ips);
	}

	public static DnsResult fromAddresses(InetAddress[] addresses) {
		List<String> v4Ips = new ArrayList<String>();
		List<String> v6Ips = new ArrayList<String>();

		for (InetAddress address : addresses) {
			boolean isV6Ip = address instanceof Inet6Address;
			String ip = address.getHostAddress();
			if (isV6Ip) {
				v6Ips.add(ip);
			} else {
				v4Ips.add(ip);
			}
		}

		// No combined list is built from addresses, so this DnsResult carries an empty immutable
		// list in that slot.
		List<String> ips = Collections.emptyList();
		return new DnsResult(v4Ips, v6Ips, ips);
	}
}
