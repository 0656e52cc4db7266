/*
 * Exposes token generation as a service entry. It creates a WingTokenBPO, builds a CurrentUser
 * with user id anonymous, and runs the BPO's genTokenByLogonInfo by name through doMethod under
 * GlobalNames.DEFAULT_BIZ.
 */
package com.solvovex.muif.token;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.lesb.workFlow.SIO;

public class WingTokenSIO extends SIO {
  public WingTokenSIO() {
  
  }
  
  public DataObject genTokenByLogonInfo(DataObject para) throws Exception {
    BPO ibpo = newBPO(WingTokenBPO.class);
    CurrentUser cuser=new CurrentUser();
    cuser.setUserid("anonymous");
    cuser.setUsername("匿名");
    return ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "genTokenByLogonInfo", para, cuser);
  }
  
}
