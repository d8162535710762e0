// Stand-in for the maker's Notifiable: what the broker calls back. Reasons: 1 new job,
// 2 job cancelled, 3 job requeued.
package com.dratetro.dms.broker;

public interface Notifiable {

	void notify(int reason);
}
