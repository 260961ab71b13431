/*
 * Value object pairing a nonzero int status with the wait before the next request. Equality,
 * hashing and the readable form are all built from those two fields.
 */
package app.backend;

public final class BackendResponse {
  public final int status;
  
  public final long nextRequestWaitMillis;
  
  public BackendResponse(int status, long nextRequestWaitMillis) {
    // Zero is rejected with NullPointerException, so every instance holds a nonzero status.
    if (status != 0) {
      this.status = status;
      this.nextRequestWaitMillis = nextRequestWaitMillis;
      return;
    } 
    throw new NullPointerException("Null status");
  }
  
  @Override
  public final boolean equals(Object other) {
    if (other == this)
      return true; 
    if (other instanceof BackendResponse) {
      BackendResponse response = (BackendResponse)other;
      if (EnumValues.areEqual(this.status, response.status) && this.nextRequestWaitMillis == response.nextRequestWaitMillis)
        return true; 
    } 
    return false;
  }
  
  @Override
  public final int hashCode() {
    // 0xf4243 is 1000003, the same multiplier, so the status hash is mixed first and the long is
    // then folded to 32 bits by xoring its two halves.
    int i = (EnumValues.hashOf(this.status) ^ 0xf4243) * 1000003;
    long l = this.nextRequestWaitMillis;
    return i ^ (int)(l ^ l >>> 32);
  }
  
  @Override
  public final String toString() {
    StringBuilder stringBuilder = new StringBuilder("BackendResponse{status=");
    int i = this.status;
    // status is stored as 1 = OK, 2 = TRANSIENT_ERROR, 3 = FATAL_ERROR
    String statusName;
    if (i != 1) {
      if (i != 2) {
        if (i != 3) {
          // Any status outside 1 to 3 prints as the text null.
          statusName = "null";
        } else {
          statusName = "FATAL_ERROR";
        } 
      } else {
        statusName = "TRANSIENT_ERROR";
      } 
    } else {
      statusName = "OK";
    } 
    stringBuilder.append(statusName);
    stringBuilder.append(", nextRequestWaitMillis=");
    stringBuilder.append(this.nextRequestWaitMillis);
    stringBuilder.append("}");
    return stringBuilder.toString();
  }
}
