/*
 * Keeps one account's state: its stored password hash, a serialized inventory string and a login
 * status code. It also keeps two address lists, one for successful logins and one for failed
 * logins. Each set method first drops any entry equal to the new address and then appends it, so
 * each address appears once and the latest one is last.
 */
import java.util.ArrayList;

public class LogonPlayer {
    public LogonPlayer(String Password) {
        vStatus = 0;
        vPassword = Password;
        vItems = "";
    }
     public void SetIP(String IP) {
         if (!vIP.isEmpty()){
             for (int i=0;i<vIP.size();i++){
                 // The index steps back after each removal so that the element shifted into slot i
                 // is also checked.
                 if (vIP.get(i).equals(IP)){vIP.remove(i--);}
             }
         }
         vIP.add(IP);
    }
     public void SetFIP(String IP,String Name) {
         if (!vFIP.isEmpty()){
             for (int i=0;i<vFIP.size();i++){
                 if (vFIP.get(i).equals(IP)){vFIP.remove(i--);}
             }
         }
         vFIP.add(IP);
    }
     public String LookIP() {
         String Text="";
         if (!vIP.isEmpty()){
             for (int i=0;i<vIP.size();i++){
                 // Every entry, the last one included, is followed by ", ". An empty list gives
                 // "".
                 Text+=vIP.get(i)+", ";
             }
         }
         return Text;
    }
     public String LookFIP() {
         String Text="";
         if (!vFIP.isEmpty()){
             for (int i=0;i<vFIP.size();i++){
                 Text+=vFIP.get(i)+", ";
             }
         }
         return Text;
    }
    ArrayList vIP= new ArrayList();
    ArrayList vFIP= new ArrayList();
    String vPassword;
    String vItems;
    int vStatus;
}
