/*
 * Mutable bean for one relocation linked to a user, holding its id, descriptive text, a customer
 * satisfaction display flag and a delegate type. UserLogin keeps a list of these.
 */
package com.bridalor.data;

public class UserRelocation {
      private String  relocationId;
      private String relocationInformation;
      /**
       * A per-relocation flag, separate from UserLogin's displayCustomerSatification. Nothing here
       * combines the two, and it starts false.
       */
      private boolean  displayCustomerSatisfaction;
      /**
       * Free text with no allowed values checked here, null until set.
       */
      private String delegateType;

      public String getRelocationId() {
          return relocationId;
      }
      public void setRelocationId(String relocationId) {
          this.relocationId = relocationId;
      }
      public String getRelocationInformation() {
          return relocationInformation;
      }
      public void setRelocationInformation(String relocationInformation) {
          this.relocationInformation = relocationInformation;
      }
      /**
       * This boolean getter uses the get prefix rather than is, so callers must use this exact
       * name.
       */
      public boolean getDisplayCustomerSatisfaction() {
          return displayCustomerSatisfaction;
      }
      public void setDisplayCustomerSatisfaction(boolean displayCustomerSatisfaction) {
          this.displayCustomerSatisfaction = displayCustomerSatisfaction;
      }
      public String getDelegateType() {
          return delegateType;
      }
      public void setDelegateType(String delegateType) {
          this.delegateType = delegateType;
      }

}
