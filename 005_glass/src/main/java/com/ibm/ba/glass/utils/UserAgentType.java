/*
 * Classifies a User-Agent string as phone, tablet or desktop through one shared instance.
 * getDeviceType lowercases the string and tests the marker constants as substrings in a fixed
 * order. The first marker found decides, and null, empty or unmatched input falls back to desktop.
 */
package com.ibm.ba.glass.utils;

public class UserAgentType {
    private static final UserAgentType INSTANCE = new UserAgentType();
    private static final String ANDROID = "android";
    private static final String iPAD = "ipad";
    private static final String iPOD = "ipod";
    private static final String iPHONE = "iphone";
    private static final String MOBILE = "mobile";
    private static final String PLAYBOOK = "playbook";
    private static final String BLACKBERRY = "blackberry";
    private static final String WINDOWS_PHONE = "windows phone";
    
    private UserAgentType() {
        // INSTANCE is still null while the static initializer runs the first construction, so only
        // a later construction, such as one through reflection, reaches this throw.
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static UserAgentType getInstance() {
        return INSTANCE;
    }
    
    public DeviceType getDeviceType(String userAgent) {
        if (userAgent != null && !userAgent.isEmpty()) {
            String agent = userAgent.toLowerCase();
            // iPHONE is tested before iPAD, so an agent containing both is a phone.
            boolean isIphone = agent.indexOf(iPHONE) >= 0;
            
            if (isIphone) {
                return DeviceType.phone;
            }
            boolean isIpad = agent.indexOf(iPAD) >= 0;
            if (isIpad) {
                return DeviceType.tablet;
            }
            
            boolean isAndroid = agent.indexOf(ANDROID) >= 0;
            
            if (isAndroid) {
                // Under ANDROID, the MOBILE marker splits the result: "android mobile" gives
                // phone, and plain "android" gives tablet.
                boolean isMobile = agent.indexOf(MOBILE) >= 0;
                return isMobile ? DeviceType.phone : DeviceType.tablet;
            }
            
            boolean isWindowsPhone = agent.indexOf(WINDOWS_PHONE) >= 0;
            
            if (isWindowsPhone) {
                return DeviceType.phone;
            }
            
            boolean isBlackberry = agent.indexOf(BLACKBERRY) >= 0;
            
            if (isBlackberry) {
                return DeviceType.phone;
            }
            
            boolean isPlayBook = agent.indexOf(PLAYBOOK) >= 0;
            
            if (isPlayBook) {
                return DeviceType.tablet;
            }
            
            boolean isIpod = agent.indexOf(iPOD) >= 0;
            
            if (isIpod) {
                return DeviceType.phone;
            }
        }
        
        return DeviceType.desktop;
    }
}
