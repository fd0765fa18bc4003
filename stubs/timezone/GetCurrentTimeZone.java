// Stand-in for GetCurrentTimeZone.jar, the outside tool the Config Center runs to learn the PC's time zone and
// local time (ui/AddDUCButtonListener.getCurrentTimeZone joins its lines with ","). From this machine's clock and
// zone it prints the zone's offset from GMT in whole hours (e.g. 8, -5), then the local time as yyyyMMdd HHmmss.
package timezone;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class GetCurrentTimeZone {
	public static void main(String[] a) {
		ZonedDateTime now = ZonedDateTime.now();
		System.out.println(now.getOffset().getTotalSeconds() / 3600);
		System.out.println(now.format(DateTimeFormatter.ofPattern("yyyyMMdd HHmmss")));
	}
}
