/*
 * Runs a name-and-password login gate for a game server plugin, with accounts kept in a static map
 * keyed by player name. enable fills the map from Account/Accounts.db, where each line is
 * name:A:hash:A:items, and Save rewrites the whole file from the map. While a player is not logged
 * in (status not above 1), the listener strips their rights, clears their inventory into a saved
 * string and cancels or undoes their actions. A matching /Login or a /Register raises the status
 * to 2, restores the rights through SetSource and restores the inventory on /Login. On disconnect
 * the status drops back to 0.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogonPlugin extends Plugin {
    
	public LogonPlugin(){}
        @Override
        public void enable() {
             vLog.info("[LogonPlugin] Enable  Success.");
            // disable cancels this timer, so enable has to run before disable.
            vTimer = new Timer();
            vLog.info("[LogonPlugin] Load Start.");
        final File vFile = new File("Account/Accounts.db");
        
        // With no file the map stays empty; the first Save call creates the folder and the file.
        if(!vFile.exists()){
            vLog.info("[LogonPlugin] Load Error - File");
            return;
         }
         
        try {
          Scanner scan = new Scanner(vFile);
          // Each line: name:A:passwordHash:A:items
          while (scan.hasNextLine()){
              String Text = scan.nextLine();
              if (Text.contains(":A:")){
                  String[] Fields=Text.split(":A:");
                  // split drops trailing empty strings, so "Bob:A:hash:A:" gives two fields and
                  // the items stay "". Items are kept only when longer than 4 characters.
                  if (Fields.length>=2){
                      LogonPlayer Player= new LogonPlayer(Fields[1].trim());
                      if (Fields.length==3){
                          if (Fields[2].length()>4){Player.vItems=Fields[2];}
                      }
                      // Names are trimmed, and a later line with the same name replaces the
                      // earlier one.
                      vPlayers.put(Fields[0].trim(),Player);
                  }
              }
          }
          vLog.info("[LogonPlugin] Load Success");
           scan.close();
        }
        catch (IOException e){vLog.info("[LogonPlugin] - Error CATCH");}
        }
	@Override
        public void disable() {
            vLog.info("[LogonPlugin] Disable Success.");
            vLog.info("[LogonPlugin] Save Start");
            // Saving comes before the kicks, so passwords and any stashed inventories are written
            // out. Every online player then has to log in again.
            Save();
            vTimer.cancel();
        for (Player player : etc.getServer().getPlayerList()){player.kick("§cReload Plugin : Logon Plugin.");}
        }
	/**
	 * The map is the source of truth: the file is deleted and rewritten in full, in HashMap
	 * iteration order, using the same ":A:" layout the loader reads.
	 */
	public void Save(){

        final File folder = new File("Account");
        // If the folder can't be created, this only logs; the file calls that follow then fail and
        // are caught below.
        if (!folder.exists()) {if(!folder.mkdir()){ vLog.info("[LogonPlugin] Save Error - Create Forder"); }  }
        final File vFile = new File("Account/Accounts.db");
        if(vFile.exists()){  vFile.delete();}
        FileWriter fwriter  = null;
        try {
            if (!vFile.createNewFile()){vLog.info("[LogonPlugin] Save Error - Create File");}
            fwriter = new FileWriter(vFile);
            if (!vPlayers.isEmpty()){
                for (final String Name : (Set<String>) vPlayers.keySet()){
                    
                    final LogonPlayer Player=(LogonPlayer)vPlayers.get(Name);
                    // An empty vItems leaves a trailing ":A:", which the loader drops when it
                    // splits the line.
                    final String Line=(Name+":A:"+Player.vPassword+":A:"+Player.vItems);
                    fwriter.flush(); fwriter.write(Line + "\r\n"); 
                }
            }
            vLog.info("[LogonPlugin] Save Success");
            fwriter.close();
        }
        catch (final IOException e){ vLog.info("[LogonPlugin] Save Error CATCH"); }
      }
        @Override
        public void initialize() {
            // A single listener instance handles all nine hooks, each at HIGH priority.
            final LogonListener Logons = new LogonListener();
            final PluginLoader pl = etc.getLoader();
            pl.addListener(PluginLoader.Hook.COMMAND, Logons, this, PluginListener.Priority.HIGH);
            pl.addListener(PluginLoader.Hook.LOGIN, Logons, this, PluginListener.Priority.HIGH);
            pl.addListener(PluginLoader.Hook.DISCONNECT, Logons, this, PluginListener.Priority.HIGH);
            pl.addListener(PluginLoader.Hook.LOGINCHECK, Logons, this, PluginListener.Priority.HIGH);
            pl.addListener(PluginLoader.Hook.BLOCK_DESTROYED, Logons, this, PluginListener.Priority.HIGH);
            pl.addListener(PluginLoader.Hook.BLOCK_CREATED, Logons, this, PluginListener.Priority.HIGH);
            pl.addListener(PluginLoader.Hook.OPEN_INVENTORY, Logons, this, PluginListener.Priority.HIGH);
            pl.addListener(PluginLoader.Hook.PLAYER_MOVE, Logons, this, PluginListener.Priority.HIGH);
            pl.addListener(PluginLoader.Hook.CHAT, Logons, this, PluginListener.Priority.HIGH);
            
            
        }
        
    /**
     * Handles player events and commands, reading and changing the shared vPlayers map through the
     * outer class's helpers.
     */
    public class LogonListener extends PluginListener {
        
        @Override
        public String onLoginChecks(String Name){
            
           LogonPlayer Player = Get(Name);
           // When a name whose account is logged in (status 2) connects again, its status becomes
           // 1. onLogin then uses that 1 to reject the newcomer. Returning null places no
           // objection.
           if (Player!=null){if (Player.vStatus>1){Player.vStatus=1;}}
            return null;
        }
        
        @Override
        public void onLogin(Player Player){
            final String Name = Player.getName();
            if (!(vPlayers.isEmpty())){Player.sendMessage("§6Accounts :,§c "+vPlayers.size()+"§6"+"!");}
           	// Every joining player loses their rights, keeps only the Register and Login commands
           	// and sits in the "default" group until SetSource restores them.
           	Player.setCanModifyWorld(false);
                Player.setIgnoreRestrictions(false);
                Player.setAdmin(false);
                Player.setCommands(new String[] {"Register", "Login"});
                Player.setGroups(new String[] {});
                Player.addGroup("default");
            final LogonPlayer Players = Get(Name);
            if (Players!=null){
			// Status 1 was set by onLoginChecks for a duplicate connection. The status is reset to
			// 0 and the joining player is kicked.
			if (Players.vStatus==1){ Players.vStatus=0;Player.kick("§cPlayer is Online!"); return;}
                        // The inventory is stashed only when nothing is stored yet (fewer than 4
                        // characters). A stash left from an earlier join without a login is kept,
                        // not overwritten by the now empty inventory. The inventory is then
                        // cleared in both cases.
                        if (Players.vItems.length()<4){ SetInventory(Player);}
                            Player.getInventory().clearContents();
                            Player.sendMessage("§2§c /Login <password>");
                }else{
                            Player.sendMessage("§2§c /Register <password>");
                }
            
        }
        @Override
        public boolean onCommand(final Player Player, final String[] split){
            final String Name=Player.getName();
                // Every /Login outcome returns true, so the command is always consumed.
                if (split[0].equalsIgnoreCase("/Login")) {
                    final LogonPlayer Players = Get(Name);
                    if (Players == null || split.length<=1){return true;}
                        if (Players.vStatus>1){return true;}
                        // The typed password is hashed, and the check is whether the stored hash
                        // occurs within that result.
                        if(GetPassword(split[1]).contains(Players.vPassword.trim())){
                            // The inventory must be restored before vItems is cleared. Status 2
                            // unlocks the blocked actions, and SetSource brings back the rights
                            // removed in onLogin.
                            GetInventory(Player);
                            Players.vStatus=2;
                            Players.vItems="";
                            Players.SetIP(Player.getIP());
                            SetSource(Player);
                            Player.sendMessage("§2Welcome! "+Name);
                            return true;
                        }
                        else{
                            // A failed attempt records its address in the fail list and
                            // disconnects the player.
                            Players.SetFIP(Player.getIP(),Name);
                            Player.kick("§cBad Password");
                        }
                        return true;
                }
                if (split[0].equalsIgnoreCase("/Pass")) {
        
                    final LogonPlayer Players = Get(Name);
                    // /Pass needs both the old and the new password and works only while the
                    // player is logged in. A successful change is saved to disk at once.
                    if (Players == null || split.length<=2){return true;}
                        if (Players.vStatus<2){return true;}
                        if(GetPassword(split[1]).contains(Players.vPassword.trim())){
                            Players.vPassword = GetPassword(split[2].trim());
                            Player.sendMessage("§2Password has been changed.");
                            Save();
                        }else{ 
                            Player.sendMessage("§cBad Password!");
                        }
                        return true;
                }
                 if(split[0].equalsIgnoreCase("/Register")) {
                     if(Get(Name) != null){
                         Player.sendMessage("§cAccount \""+Name+"\" already!");
                     }else{
                         
                         // Without a password argument, the command is consumed with no reply.
                         if (split.length > 1){
                            Matcher m = vZnaki.matcher(Name);
                                // The name must be 4 to 16 characters long and fully match vZnaki,
                                // which admits letters, digits and underscore.
                                if (Name.length() > 16 | Name.length() < 4){
                                    Player.sendMessage("§cNick 4-16 chars.");
                                }
                                else if(!m.matches()){
                                        Player.sendMessage("§cNick [0-9a-zA-Z].");
                                      }
                                        else{
                                        // A new account starts logged in (status 2) and is saved
                                        // at once. No inventory is stashed or restored.
                                        final LogonPlayer Players = new LogonPlayer(GetPassword(split[1].trim()));
                                            Players.vStatus=2;
                                            vPlayers.put(Name.trim(), Players);
                                            SetSource(Player);
                                            Save();
                                            Player.sendMessage("§2Account Creation Sucess!");
                                        }
                         }
                     }return true;
                 }
                if(Player.isAdmin()) {
                    if (split[0].equalsIgnoreCase("/Player")) {
                        if (split.length > 1){
                        if (split[1].equalsIgnoreCase("list")){
                            int Page = 0;
                            int Count=0;
                            // Pages are zero-based internally and shown plus one. A page argument
                            // that isn't a number leaves page 0.
                            if (split.length > 2){try{Page = Integer.parseInt(split[2].trim());}catch(NumberFormatException e){}}
                            int i=0;
                            if(vPlayers.keySet().isEmpty() ){return true;}
                            Count=vPlayers.keySet().size();
                            // The page total is (Count-1)/16+1. For example, 35 accounts give
                            // 34/16+1 = 3 pages.
                            Player.sendMessage("§2USERS : Page : "+(Page+1)+"/"+(((Count-1)/16)+1));
                                
                            int First=(16*Page);
                            // Both bounds are clamped to 0..Count. With Page 2 and Count 35, First
                            // is 32 and End is 48, clamped to 35, so names at positions 32 to 34
                            // are listed. A negative page lists nothing.
                            if (First<0){First=0;}else{if (First>Count){First=Count;}}
                            int End=(16*Page+16);
                            if (End<0){End=0;}else{if (End>Count){End=Count;}}
                            
                             String Text="";
                            // Positions follow HashMap iteration order, so pages stay consistent
                            // only while the map is unchanged.
                            for (String Name2 : (Set<String>) vPlayers.keySet()){
                                if ((First <= i) && (i < End) ){
                                    Text+="§a"+Name2+" ";
                                    i++;
                                }else{i++;}
                            }
                            Player.sendMessage(Text);return true;
                        }
                        
                        if ((split.length > 3) && (split[1].equalsIgnoreCase("password"))){
                            LogonPlayer Players=Get(split[2].trim());
                            // This change and a delete below change only memory until the next
                            // Save call.
                            if (Players!=null){Players.vPassword = GetPassword(split[3].trim());Player.sendMessage("§2Password has been changed.");}
                            else{ Player.sendMessage("§2Error not egxist Account");}
                            return true;
                        }
                        if ((split.length > 2) && (split[1].equalsIgnoreCase("delete"))){
                            LogonPlayer Players = (LogonPlayer) vPlayers.remove(split[2].trim());
                            if (Players!=null){Player.sendMessage("§2Account delete."); }
							else{ Player.sendMessage("§2Error not egxist Account");}
                            
                            return true;
                        }
                        
                         if ((split.length > 2) && (split[1].equalsIgnoreCase("IP"))){
                            LogonPlayer Players=Get(split[2].trim());
                            String IPl="IP :";
                            
                            // An unknown name prints the header with no addresses.
                            if (Players!=null){
                                for (String IP2 : (ArrayList<String>) Players.vIP){IPl+=" "+IP2;} }
                            Player.sendMessage("§6"+IPl);return true;
                        }
                         if ((split.length > 2) && (split[1].equalsIgnoreCase("FIP"))){
                            LogonPlayer Players=Get(split[2].trim());
                            String IPl="FAIL IP :";
                            
                            if (Players!=null){
                                for (String IP2 : (ArrayList<String>) Players.vFIP){IPl+=" "+IP2;} }
                            Player.sendMessage("§6"+IPl);return true;
                        }
                        }
                        // Reached when the subcommand is missing or unknown, or its arguments are
                        // too few.
                        Player.sendMessage("§2/Player <OPTION>");
                        Player.sendMessage("§2list <page> - Users list");
                        Player.sendMessage("§2IP <name> - List IP Success Logon");
                        Player.sendMessage("§2FIP <name> - List IP Fail Logon");
                        Player.sendMessage("§2password <name> <password> - Set <name> <password>");
                        Player.sendMessage("§2delete <name> - delete Account");
                        return true;
                    }
                }
                // Returning false leaves any command this listener doesn't handle to other
                // handlers.
                return false;
        }

        @Override
        public void onDisconnect(Player Player){
            
            final LogonPlayer Players = Get(Player.getName());
            // Clearing the status means every new join needs a fresh /Login.
            if (Players!=null){Players.vStatus=0;}
        }        
        
        // Actions are cancelled while the player is not logged in
        @Override
        public boolean onBlockDestroy(Player Player,Block block){
            if (!isLogin(Player.getName())){return true;}
            return false;
        }
        @Override
        public boolean onBlockCreate(Player Player,Block blockPlaced,Block blockClicked,Item item){
            if (!isLogin(Player.getName())){return true;}
            return false;
        }
        @Override
        public boolean onOpenInventory(Player Player,Inventory inv){
            if (!isLogin(Player.getName())){return true;}
            return false;
        }
        @Override
        public  boolean onChat(Player Player,String Words){
            if (!isLogin(Player.getName())){return true;}
            return false;
        }
        @Override
        public  void onPlayerMove(Player Player,Location from, Location to){
			if (!isLogin(Player.getName())){
                // Each move by a player who isn't logged in is undone by sending them back to the
                // starting position.
                Player.teleportTo(from);}
        }
        @Override
        public boolean onInventoryChange(Player Player){
            return true;
        }
        
    }
        /**
         * Returns null for unknown names. Lookup is by the exact, case-sensitive key.
         */
        public LogonPlayer Get(String Name){
            if (!vPlayers.isEmpty()){if (vPlayers.containsKey(Name)){ return (LogonPlayer)vPlayers.get(Name);}}
            return null;
        }
        /**
         * True only for status 2, since only values above 1 count as logged in.
         */
        public boolean isLogin(String Name){
            final LogonPlayer Player = Get(Name);
            if (Player!=null){ if (Player.vStatus>1){return true;}}
            return false;
        }
         /**
          * vItems holds entries separated by ":I:", each laid out as id::amount::slot::damage. For
          * example, "5::64::0::0:I:" yields one entry.
          */
         public void GetInventory(Player Player){
            
            final LogonPlayer Players = Get(Player.getName());
            if (Players!=null){
                String Items=Players.vItems;
                if (!Items.contains(":I:")){return;}
                
                for(String SlotText: Items.split(":I:")){

                    if(SlotText.contains("::")){
                        final String[] Slot = SlotText.split("::");
                        // Entries of 6 characters or fewer are skipped. The fields go to setSlot
                        // in the order id, amount, damage, slot.
                        if(SlotText.length()>6) Player.getInventory().setSlot(Integer.parseInt(Slot[0]), Integer.parseInt(Slot[1]), Integer.parseInt(Slot[3]), Integer.parseInt(Slot[2]));
                    }
                }
                Player.getInventory().update();
            }
        }
        public void SetInventory(Player Player){
			final LogonPlayer Players = Get(Player.getName());
            if (Players!=null){
				// Empty slots (null items) are skipped, and each remaining item adds one entry
				// that ends in ":I:".
				Item[] Contents=Player.getInventory().getContents().clone();
				String Items="";
				if (Contents != null){
					for(Item item : Contents){
						if(item != null){
						 Items+=item.getItemId()+"::"+item.getAmount()+"::"+item.getSlot()+"::"+item.getDamage()+":I:";
						}
					}
				}
				// An empty inventory leaves vItems as "", so the next join stashes again.
				Players.vItems=Items;
			}
		}
        
        public void SetSource(Player Player){
                // Rights are copied only when the data source has a record for the player. The
                // "login" group is added in all cases.
                if (etc.getDataSource().doesPlayerExist(Player.getName())){
                    Player Players = etc.getDataSource().getPlayer(Player.getName());
                    Player.setAdmin(Players.isAdmin());
                    Player.setCanModifyWorld(Players.canBuild());
                    Player.setCommands(Players.getCommands());
                    Player.setGroups(Players.getGroups());
                    Player.setIgnoreRestrictions(Players.canIgnoreRestrictions());
                }
                Player.addGroup("login");
        }
        // Lowercase hex MD5 of the password, empty on failure
        public String GetPassword(String Password){
            String MyHash="";
           try {
               // The format's "%1$032X" zero-pads the 32 hex digits, so leading zero bytes of the
               // digest are kept. getBytes uses the platform default charset.
               MessageDigest md = MessageDigest.getInstance("MD5");
               byte[] mdbytes = Password.getBytes();
                md.update(mdbytes, 0, mdbytes.length);
               BigInteger hv = new BigInteger(1,md.digest());
               MyHash=String.format("%1$032X", hv);
               MyHash=MyHash.toLowerCase();
           }
           catch (Exception e) {}
            
            return MyHash;
        }
    
   
    static final Logger vLog = Logger.getLogger("Minecraft");
    /**
     * Shared by the plugin and its listener: player name maps to LogonPlayer.
     */
    static HashMap vPlayers = new HashMap();
    static Pattern vZnaki = Pattern.compile("[0-9a-zA-Z_]+");
    static Timer vTimer;
}
