/*
 * Passes device information, custom events and revenue from the native side to the Kontagent
 * library, turning flat string arguments into the map that customEvent takes.
 */
import com.kontagent.Kontagent;

import java.util.HashMap;

class s3eKontagent {
  public void Kontagent_Init()
  {
    Kontagent.sendDeviceInformation(null);
  }

  public void Kontagent_CustomEvent(String eventName,String st1,String st2, 
                                       String st3, String v, String l, String data)
  {
    HashMap<String, String> args = new HashMap<String, String>();
    // An empty string means absent, so only non-empty values become keys; all-empty input sends
    // just the event name. A null argument throws NullPointerException.
    if (!data.isEmpty())
      args.put("data", data);
    if (!st1.isEmpty())
      args.put("st1", st1);
    if (!st2.isEmpty())
      args.put("st2", st2);
    if (!st3.isEmpty())
      args.put("st3", st3);
    if (!v.isEmpty())
      args.put("v", v);
    if (!l.isEmpty())
      args.put("l", l);

    Kontagent.customEvent(eventName, args);
  }

  public void Kontagent_RevenueTracking(int amountInUC)
  {
    // The amount goes through unchanged, with no extra parameters.
    Kontagent.revenueTracking(amountInUC, null);
  }
}
