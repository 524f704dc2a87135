/*
 * Lists the purchasable items. Each one has the type string the game requests it by, the code sent
 * to the MM SDK (idContent) and the code sent to the GameInterface SDK (idContentCMG).
 * getPurchaseItemByType is the lookup both delegators use. It returns null for a null or empty
 * type and otherwise scans all 15 constants in declaration order. The first case-insensitive match
 * on type wins, so "package1" resolves to Package1, and it returns null when nothing matches.
 */
package cn.alderen.mmbilling;

public enum PurchaseItem {
    Package1("Package1", "YOUR_MM_PAYCODE","007"),
    Package2("Package2", "YOUR_MM_PAYCODE","008"),
    Package3("Package3", "YOUR_MM_PAYCODE","009"),
    Package4("Package4", "YOUR_MM_PAYCODE","010"),
    Package5("Package5", "YOUR_MM_PAYCODE","011"),
    Package6("Package6", "YOUR_MM_PAYCODE","012"),
    StarsPackage1("StarsPackage1", "YOUR_MM_PAYCODE","001"),
    StarsPackage2("StarsPackage2", "YOUR_MM_PAYCODE","002"),
    StarsPackage3("StarsPackage3", "YOUR_MM_PAYCODE","003"),
    StarsPackage4("StarsPackage4", "YOUR_MM_PAYCODE","004"),
    StarsPackage5("StarsPackage5", "YOUR_MM_PAYCODE","005"),
    StarsPackage6("StarsPackage6", "YOUR_MM_PAYCODE","006"),
    ResetStar("ResetStar","YOUR_MM_PAYCODE","013"),
    DailyBonus("DailyBonus","YOUR_MM_PAYCODE","014"),
    PackageHappyHours("PackageHappyHours","YOUR_MM_PAYCODE","015");
    
    public String type;
    public String idContent;
    public String idContentCMG;
    
    private PurchaseItem(String type, String idContent, String idContentCMG){
    	this.type = type;
    	this.idContent = idContent;
    	this.idContentCMG = idContentCMG;
    }
    
    public static PurchaseItem getPurchaseItemByType(String type){
    	if (type == null || "".equals(type)) {
    		return null;
    	}
    	
    	for(PurchaseItem item : PurchaseItem.values()){
    		if(item.type.equalsIgnoreCase(type)){
    			return item;
    		}
    	}
    	
    	return null;
    }
}
