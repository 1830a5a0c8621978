/*
 * Keeps a list of Bluetooth remote devices in which no two share an address, and admits a device
 * only if its friendly name can be read. Devices arrive one at a time or as an array, are read
 * back by index, and the whole list can be cleared.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.RemoteDevice;

public final class DeviceList
{
  private Vector devices = new Vector();
  
  private int size()
  {
    return devices.size();
  }
  
  public final void addDevice(RemoteDevice device)
  {
    try
    {
      // devices whose name cannot be read are skipped
      device.getFriendlyName(true);
      if (!containsDevice(device)) {
        devices.addElement(device);
      }
    }
    catch (IOException e) {}
  }
  
  /**
   * An index at or past the end gives null rather than an exception.
   */
  public final RemoteDevice getDevice(int index)
  {
    if (index < size()) {
      return (RemoteDevice)devices.elementAt(index);
    }
    return null;
  }
  
  /**
   * Matches by Bluetooth address string, so a device that is reported twice is stored once.
   */
  private boolean containsDevice(RemoteDevice device)
  {
    for (int index = 0; index < devices.size(); index++)
    {
      RemoteDevice known;
      if ((known = (RemoteDevice)devices.elementAt(index))
    		  .getBluetoothAddress()
        .equals(device
    		.getBluetoothAddress()))
      {
        return true;
      }
    }
    return false;
  }
  
  public final void addDevices(RemoteDevice[] deviceArray)
  {
    for (int index = 0; index < deviceArray.length; index++) {
      addDevice(deviceArray[index]);
    }
  }
  
  public final void clear()
  {
    devices.removeAllElements();
  }
}
