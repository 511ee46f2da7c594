/*
 * Names the elements and attributes of the response XML. Each constant holds a camel-case and a
 * title-case spelling. getValue returns the spelling that matches the Option given, and title case
 * is used for any option other than CAMELCASE. For example, PROPERTYPOOL gives "propertyPool" or
 * "PropertyPool". Both strings are fixed when the constant is created.
 */
package com.selnolia.apps.configurator.model;

public enum ResponseXMLConstants
{

    MODEL("model", "Model"),
    PICK("pick","Pick"),
    PICKS("picks","Picks"),
    OPTIONCLASS("optionclass","Optionclass"),
    OPTIONITEM("optionitem","Optionitem"),
    SUBASSEMBLY("subassembly","Subassembly"),
    TAB("tab","Tab"),
    MEMBER("member","Member"),
    CLASS("class","Class"),
    NAME("name","Name"),
    GUIDINGTEXT("guidingText","GuidingText"),
    ERRORS("errors","Errors"),
    WARNINGS("warnings","Warnings"),
    SUGGESTIONS("suggestions","Suggestions"),
    PATH("path","Path"),
    ID("id","Id"),
    VALUE("value", "Value"),
    PROPERTY("property", "Property"),
    TYPE("type", "Type"),
    PROPERTYPOOL("propertyPool", "PropertyPool"),
    TRACELOG("traceLog", "TraceLog"),
    LOG("log", "Log"),
    TIME("time", "Time"),
    MESSAGE("message", "Message"),
    MESSAGES("messages","Messages"),
    ERROR("error","Error"),
    WARNING("warning","Warning"),
    SUGGESTION("suggestion","Suggestion"),
    SUMMARY("summary","Summary"),
    SECTION("section","Section"),
    ITEM("item","Item"),
    FULLNAME("fullname","Fullname"),
    SKU("sku","Sku"),
    DESCRIPTION("description","Description"),
    PRICE("price","Price"),
    QUANTITY("quantity","Quantity"),
    LANGUAGE("language","Language"),
    COUNTRY("country","Country"),
    MODELDEPTH("modelDepth","ModelDepth"),
    INPUTPROPERTIES("inputProperties","InputProperties"),
    EXTERNAL("external","External"),
    PARENTCONFIGURATIONS("parentConfigurations","ParentConfigurations"),
    PARENTCONFIGURATION("parentConfiguration","ParentConfiguration"),
    SUBMODELRETURN("subModelReturn","SubModelReturn"),
    SUBMODELVALIDATE("subModelValidate","SubModelValidate"),
    PUNCHINITEM("punchInItem","PunchInItem"),
    NESTEDCONFIGURATION("nestedConfiguration","NestedConfiguration"),
    NESTEDPROPERTIES("nestedProperties","NestedProperties"),
    ITEMID("itemId","ItemId"),
    DEPTH("depth","Depth"),
    EXTRACTPICKS("extractPicks", "ExtractPicks"),
    OLDVALUE("oldValue","OldValue"),
    NEWVALUE("newValue","NewValue"),
    OLDQUANTITY("oldQuantity","OldQuantity"),
    NEWQUANTITY("newQuantity","NewQuantity"),
    OLDTYPE("oldType","OldType"),
    NEWTYPE("newType","NewType");

    private String camelCase;
    private String titleCase;
    
    /**
     * The first argument is the camel-case form and the second the title-case form, even though
     * the fields are assigned in the opposite order.
     */
    ResponseXMLConstants(String aCamelCase, String aTitleCase)
    {
        this.titleCase = aTitleCase;
        this.camelCase = aCamelCase;
    }
    
    /**
     * Chooses which spelling getValue returns.
     */
    public enum Option
    {
        CAMELCASE,
        TITLECASE
    }
    
    /**
     * CAMELCASE returns the camel-case form, for example "guidingText" for GUIDINGTEXT; TITLECASE
     * and any other option return "GuidingText". A null option throws NullPointerException when
     * the switch evaluates it.
     */
    public String getValue(Option aOption)
    {
        String retVal = "";
        switch (aOption)
        {
            case CAMELCASE: retVal = this.camelCase; break;
            default: retVal = this.titleCase;
        }
        return retVal;
    }
}
