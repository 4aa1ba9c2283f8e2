/*
 * Holds the map settings (pin icon base path, info and tile service URLs, routing types) and
 * publishes the most recently constructed instance statically; constructing one is what sets
 * isInit, which other code checks before calling getCurrentConfig.
 */
package de.selnora.android.map;

import android.content.Context;

import de.selnora.android.AppConfig;

public class MapConfig {

  private String    pinIconPath  = null;
  private String    infoUrl      = null;
  private RoutingTypes routingTypes = null;
  private String    tileServiceUrl  = null;
  
  private static MapConfig currentConfig;
  private static boolean isInit = false;

  public MapConfig(String pinIconPath, String infoUrl, String tileServiceUrl, RoutingTypes routingTypes, Context context) {
    super();
    this.setPinIconPath(pinIconPath, context);
    this.setInfoUrl(infoUrl);
    this.setTileServiceUrl(tileServiceUrl);
    // A null routing types argument is replaced by a default RoutingTypes, so getRoutingTypes is
    // non-null after construction.
    if(routingTypes == null){
      this.setRoutingTypes(new RoutingTypes());
    }else{
      this.setRoutingTypes(routingTypes);
    }
    MapConfig.currentConfig = this;
    MapConfig.isInit = true;
  }

  public String getPinIconPath() {
    return pinIconPath;
  }

  /**
   * Keeps the app's service URL up to and including its last slash, then appends the path and a
   * slash: service URL a/b/svc with path pins gives a/b/pins/, and a URL with no slash gives just
   * pins/.
   */
  public void setPinIconPath(String pinIconPath, Context context) {
          String serviceUrl = AppConfig.getInstance(context).getServiceUrl();
          serviceUrl = serviceUrl.substring(0, serviceUrl.lastIndexOf("/")+1);
    this.pinIconPath = serviceUrl+pinIconPath+"/";
  }

  public String getInfoUrl() {
    return infoUrl;
  }

  public void setInfoUrl(String infoUrl) {
    this.infoUrl = infoUrl;
  }

  public String getTileServiceUrl() {
    return tileServiceUrl;
  }

  public void setTileServiceUrl(String tileServiceUrl) {
    this.tileServiceUrl = tileServiceUrl;
  }

  public RoutingTypes getRoutingTypes() {
    return routingTypes;
  }

  public void setRoutingTypes(RoutingTypes routingTypes) {
    this.routingTypes = routingTypes;
  }

    public static MapConfig getCurrentConfig() {
        return MapConfig.currentConfig;
    }
    
    public static boolean isInit() {
        return isInit;
    }

}
