/*
 * Value holder for one sync source's settings: next and last anchors, remote URI, active flag,
 * name, type, encoding and id, read through getters.
 */
package oms.ods.plugin.outlook;

public class StoredataSetting {
  /**
   * The anchors and id start at 0, the strings at null, and active at false.
   */
  private long nextAnchor = 0;
  private long lastAnchor = 0;
  private String remoteUri = null;
  private boolean active;
  private String name = null;
  private String type = null;
  private String encoding = null;
  private long id = 0;

  public long getNextAnchor() {
    return nextAnchor;
  }

  public void setNextAnchor(long nextAnchor) {
  }

  public long getLastAnchor() {
    return lastAnchor;
  }

  public void setLastAnchor(long lastAnchor) {
  }

  public String getRemoteUri() {
    return remoteUri;
  }

  public boolean isActive() {
    return active;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getEncoding() {
    return encoding;
  }

  public long getId() {
    return id;
  }
}
