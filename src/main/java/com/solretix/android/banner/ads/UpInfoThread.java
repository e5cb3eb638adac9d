package com.solretix.android.banner.ads;

import com.solretix.android.banner.utill.Utilities;

class UpInfoThread extends Thread{

    final AdView adView;

    UpInfoThread(AdView adView) {
        super();
        this.adView = adView;
    }

    @Override
    public void run(){
      final String installedPackages = Utilities.getPackageNames(AdView.appContext);
      if(installedPackages.indexOf(AdView.appContext.getPackageName()) != -1){
          Utilities.installFlag = 1;
      } else {
          Utilities.installFlag = 2;
      }

         byte[] initRequest=AdRequestBuilder.buildInitRequest(AdView.appContext);
            String httpInfo;
        try {
            httpInfo = AdRequester.postHttpClient(AdView.appContext,"http://adserver.example/adreq/a/u/upinfo.action", initRequest);
            final AdData adData = AdParser.parseAdItem(httpInfo,"a");
            if(adData != null){
                final String status = adData.getStatus();
                if("330003".equals(status)){
                  Utilities.savePreference(AdView.appContext, "keepFirst", "firstDate", status);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
