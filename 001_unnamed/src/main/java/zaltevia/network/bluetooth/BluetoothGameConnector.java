/*
 * Implements the connector with JSR-82 Bluetooth discovery and L2CAP connections. startSearch
 * resets the search state, seeds deviceList with cached devices, starts a minimum-priority worker
 * running run, and begins a general inquiry. The discovery callbacks add devices, mark completion
 * and call notifyAll to wake the worker, which searches devices for the service one at a time with
 * at most maxServices searches in flight. The listener receives handle(1) after startup, handle(2)
 * with {url, name} for each btl2cap service and handle(3) when the worker ends. Afterwards bind
 * waits as server or connect opens as client, and ready, receive and send delegate to the single
 * connection.
 */
package zaltevia.network.bluetooth;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

import unnamed.ChoiceListener;
import unnamed.DeviceList;
import unnamed.GameConnector;
import unnamed.LogCollector;

public class BluetoothGameConnector extends GameConnector
  implements DiscoveryListener, Runnable {

  private LocalDevice localDevice;
  /**
   * The number of service searches allowed at once, read from the bluetooth.sd.trans.max property.
   */
  private int maxServices = 1;
  private int[] serviceHandles;
  /**
   * Counts service searches started by run that have not yet reported completion.
   */
  private int pendingSearches = 0;
  private DiscoveryAgent discoveryAgent;
  private DeviceList deviceList = new DeviceList();
  /**
   * The next deviceList position to search. It advances even when searchServices fails, so each
   * device is tried only once.
   */
  private int deviceIndex = 0;
  private boolean inquiryDone = false;
  private UUID serviceUuid;
  private UUID[] searchUuids;
  private ChoiceListener listener;
  private L2CAPConnectionNotifier notifier;
  private L2CAPConnection connection;
  private LogCollector errorHandler;

  /**
   * Also serves as the run flag: the worker loops while this equals itself, and stopSearch or the
   * worker clears it.
   */
  private Thread searchThread = null;
  
  /**
   * Stores the handle in the first slot holding -1; if no slot is free, the handle is not recorded
   * and stopSearch cannot cancel it.
   */
  private void addServiceHandle(int which) {
    for (int i = 0; i < serviceHandles.length; i++) {
      if (serviceHandles[i] == -1) {
        serviceHandles[i] = which;
        break;
      }
    }
  }
  
  private void removeServiceHandle(int which) {
    for (int i = 0; i < serviceHandles.length; i++) {
      if (serviceHandles[i] == which) {
        serviceHandles[i] = -1;
        break;
      }
    }
  }

  /**
   * Must run before startSearch, which uses serviceHandles and discoveryAgent. After a
   * BluetoothStateException both stay null.
   */
  public final void initialize(LogCollector errorHandler) {
    this.errorHandler = errorHandler;
    try {
      localDevice = LocalDevice.getLocalDevice();
      String l2capProp = "bluetooth.sd.trans.max";
      String l2capVer = LocalDevice.getProperty(l2capProp);
      
      try {
        // A missing property makes parseInt throw NumberFormatException, which falls back to one
        // search at a time.
        maxServices = Integer.parseInt(l2capVer);
      }
      catch (NumberFormatException e) {
        maxServices = 1;
      }
      // one slot per concurrent service search
      serviceHandles = new int[maxServices];
      
      discoveryAgent = localDevice.getDiscoveryAgent();
    }
    catch (BluetoothStateException e) {
        errorHandler.log("Can't initialize local device", e);
    }
  }

  /**
   * The handle slots and counters are reset before the worker starts, as it reads them at once.
   */
  public final void startSearch(String which, ChoiceListener choiceListener) {
    try {
      listener = choiceListener;
      // The false flag parses which as a long-form UUID given in hex.
      serviceUuid = new UUID(which, false);
      searchUuids = new UUID[] { new UUID(0x100), serviceUuid };
      
      deviceList.clear();

      RemoteDevice[] devices;
      
      // retrieve cached devices
      if ((devices = discoveryAgent.retrieveDevices(
        DiscoveryAgent.CACHED)) != null) {
        deviceList.addDevices(devices);
      }
      
      for (int i = 0; i < serviceHandles.length; i++) {
        serviceHandles[i] = -1;
      }

      pendingSearches = 0;
      deviceIndex = 0;
      inquiryDone = false;

      // The worker starts before the inquiry, so cached devices can be searched right away.
      searchThread = new Thread(this);
      searchThread.setPriority(Thread.MIN_PRIORITY);
      searchThread.start();

      discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
     
      if (choiceListener != null) {
        // Code 1 is sent only if the inquiry started without an exception.
        choiceListener.handle(1, this, null);
      }
    }
    catch (BluetoothStateException e) {
      errorHandler.log("Can't start service serach", e);
    }
  }

  /**
   * Cancels the inquiry if it has not completed, then each recorded service search. It then clears
   * searchThread and wakes the worker, which leaves its loop and sends code 3.
   */
  public final void stopSearch() {
    if (!inquiryDone) {
      discoveryAgent.cancelInquiry(this);
    }
    for (int i = 0; i < serviceHandles.length; i++) {
      int handle;
      if ((handle = serviceHandles[i]) != -1) {
        discoveryAgent.cancelServiceSearch(handle);
      }
    }
    searchThread = null;
    synchronized (this) {
      notifyAll();
    }
  }

  public void deviceDiscovered(RemoteDevice device, DeviceClass clazz) {
    deviceList.addDevice(device);
    synchronized (this) {
      notifyAll();
    }
  }

  public void servicesDiscovered(int id, ServiceRecord[] results) {
    if (listener != null) {
      // Only the last record in the batch is used. Its protocol is the text before the first
      // colon, such as btl2cap in a btl2cap URL, and only btl2cap services are reported. If the
      // friendly-name lookup throws IOException, the Bluetooth address is kept as the name.
      ServiceRecord record = results[results.length - 1];
      // get the protocol from the URL
      String url = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,
        false);
      String protocol = url.substring(0, url.indexOf(":"));
      // fall back to the device Bluetooth address
      String hostName = record.getHostDevice().getBluetoothAddress();
      
      if (protocol.equalsIgnoreCase("btl2cap")) {
        // prefer the friendly name if it can be queried
        try {
          hostName = record.getHostDevice().getFriendlyName(false);
          // only leave up to 10 characters
          if (hostName.length() > 10) {
            hostName = hostName.substring(0, 10);
          }
        }
        catch (IOException e) {
          // ignore
        }
        
        String[] choice = new String[] { url, hostName };
        listener.handle(2,
          this, choice);
      }
    }
  }
  
  /**
   * Frees the slot and decrements the count whatever the completion reason.
   */
  public void serviceSearchCompleted(int id, int reason) {
    removeServiceHandle(id);
    pendingSearches--;
    
    synchronized (this) {
      notifyAll();
    }
  }
  
  public void inquiryCompleted(int discType) {
    inquiryDone = true;
    
    synchronized (this) {
      notifyAll();
    }
  }
  
  /**
   * Each pass starts at most one service search, moving through deviceList in order, until the
   * list is used up, the inquiry is done and no search is pending. The worker waits only while a
   * pass has nothing to do, so a wakeup that comes while it is busy is not lost.
   */
  public void run() {
    // Trace with maxServices 1 and two devices: a pass searches device 0; the next pass waits
    // because one search is pending; a completion wakes it and device 1 is searched. With no
    // device left, the worker waits until the inquiry is done and nothing is pending, then clears
    // searchThread.
    while (searchThread == Thread.currentThread()) {
      synchronized (this) {
        try {
          if (searchThread == Thread.currentThread() && !(pendingSearches < maxServices
              && (deviceList.getDevice(deviceIndex) != null || inquiryDone && pendingSearches == 0))) {
            wait();
          }
        }
        catch (InterruptedException e) {
          // discard
        }
      }
      
      // ok, unblocked. let's search for service if we have any room left
      if (pendingSearches < maxServices && searchThread != null) {
        RemoteDevice dev;
        if ((dev = deviceList.getDevice(deviceIndex)) != null) {
          try {
            int handle;
            if ((handle = discoveryAgent.searchServices(
              null, searchUuids, dev, this)) > 0) {
              addServiceHandle(handle);
              pendingSearches++;
            }
          }
          catch (BluetoothStateException e) {
            // discard
          }
          deviceIndex++;
        }
        else if (inquiryDone && pendingSearches == 0) {
          // inquiry and all service searches are finished
          searchThread = null;
        }
      }
    }

    // Sent once the loop ends, whether the search finished or stopSearch cleared the flag.
    if (listener != null) {
      listener.handle(3,
        this, null);
    }
  }

  /**
   * Makes the device discoverable, opens a notifier on address and blocks until a client connects.
   * If accept is interrupted, it returns with connection unchanged; other failures are rethrown as
   * IOException.
   */
  public final void bind(String address) throws IOException {
    // make this device discoverable
    localDevice.setDiscoverable(DiscoveryAgent.GIAC);
    
    try {
      notifier = (L2CAPConnectionNotifier) 
        Connector.open(address, Connector.READ_WRITE);
    }
    catch (Exception e) {
      throw new IOException("bind error (" + e.getMessage() + ")");
    }

    try {
      // blocks until a client connects
      connection = notifier.acceptAndOpen();
    }
    catch (InterruptedIOException e) {
      // accept was interrupted, just return
    }
    catch (Exception e) {
      throw new IOException("accept error (" + e.getClass() 
        + " with message " + e.getMessage() + ")");
    }
  }

  /**
   * connStr must open an L2CAP connection, or the cast throws ClassCastException.
   */
  public final void connect(String connStr) throws IOException {
    connection = (L2CAPConnection) Connector.open(
      connStr, Connector.READ_WRITE);
  }
  
  /**
   * ready, receive and send need a connection opened by bind or connect.
   */
  public final boolean isReady() throws IOException {
    return connection.ready();
  }

  public final int receive(byte[] buffer) throws IOException {
    return connection.receive(buffer);
  }

  public final void send(byte[] data) throws IOException {
    connection.send(data);
  }

  /**
   * Each field is cleared only when its close succeeds; close errors are ignored.
   */
  public final void close() {
    if (connection != null) {
      try {
        connection.close();
        connection = null;
      }
      catch (IOException e) {
        // discard (we're quitting)
      }
    }
    if (notifier != null) {
      try {
        notifier.close();
        notifier = null;
      }
      catch (IOException e) {
        // discard (we're quitting)
      }
    }
  }
}
