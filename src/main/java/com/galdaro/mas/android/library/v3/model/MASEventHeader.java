/*
 * Builds the header string sent ahead of an event. Callers set its fields through the chained
 * setters, then call create. create packs version, platform, device type, event id and sequence
 * number into one integer mask. It joins the mask with the system id, the encoded secret, device
 * id and position, and the formatted date. It then appends an MD5 check computed over the same
 * values in plain form.
 */
package com.galdaro.mas.android.library.v3.model;

import com.galdaro.mas.android.library.utils.PMLibSecurity;
import com.galdaro.mas.android.library.v3.model.utils.MASStringJoiner;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class MASEventHeader {
  
  private static SimpleDateFormat formatter;
  
  private int number;
  private int eventId;
  private String secret;
  private String deviceId;
  private String position;
  private long date;
  
  private int systemId = 0;
  private int version = 4;
  private int platform = 1;
  private int deviceTypeId = 0;
  
  public MASEventHeader eventId(int id) {
    eventId = id;
    return this;
  }
  
  public MASEventHeader number(int n) {
    number = n;
    return this;
  }
  
  public MASEventHeader secret(String secret) {
    this.secret = secret;
    return this;
  }
  
  public MASEventHeader deviceId(String id) {
    deviceId = id;
    return this;
  }
  
  public MASEventHeader position(String pos) {
    this.position = pos;
    return this;
  }
  
  public MASEventHeader date(long date) {
    this.date = date;
    return this;
  }
  
  public String getDateString() {
    if(formatter == null) {
      formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS z", Locale.US);
    }
    
   return formatter.format(new Date(date));
  }
  
  public String create() {
    String mask = createMask();
    String date = getDateString();
    
    String valuesOfuscated = MASStringJoiner.joinStrings(String.valueOf(systemId), mask, PMLibSecurity.encriptMetadataToHex(secret, 2), PMLibSecurity.encriptMetadataToHex(deviceId, 2), position == null ? null : PMLibSecurity.encriptMetadataToHex(position, 2), date);
    // A null position is left out of the hashed text but is passed as null among the joined
    // values.
    String valuesNotOfuscated = mask + secret + deviceId + (position == null ? "" : position) + date;
    
    return MASStringJoiner.joinStrings(valuesOfuscated, hash(valuesNotOfuscated));
  }
  
  private String hash(String hash) {
    // Lowercase hex of the 16-byte MD5 digest, giving 32 characters.
    return new String(Hex.encodeHex(DigestUtils.md5(hash)));
  }
  
  /**
   * Fields are shifted without masking, so each value must fit its width or it spills into the
   * next field. With the defaults plus eventId 1 and number 5: -2147483648 + 67108864 + 32768 + 5
   * gives "-2080342011". Version 4 sets the top bit, so the mask is negative.
   */
  private String createMask() {    
    // Primeros 3 bits 
    int result = 0;
    result |= version << 29; 
    
    // Siguientes 3 bits
    result |= platform << 26;
    
    // Siguientes 3 bits
    result |= deviceTypeId << 23;
    
    // Siguientes 8 bits (1 signo)
    result |= eventId << 15;
    
    // Ultimos 15 bits
    result |= number << 0;
    
    return String.valueOf(result);
  }
}
