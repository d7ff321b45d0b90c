package com.welrira.coshh;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//---------------------------------------------------------------------------------
// A generic object implementation that will hold named parameters.
// The parameter names can be collected and attached values can be
// obtained as String, int or Object types. Also others 
// GenericObjects can be stored as parameters.
// Duplicate values for the same name can be collected in a vector of
// objects with addDuplicateObject.
//---------------------------------------------------------------------------------

public class GenericObject 
{ 
  /**
   * Maps parameter names to values; a Hashtable rejects null keys and null values, so setParameter
   * with a null value throws.
   */
  private Hashtable parameters;                          
  private String objectName;                  

  //--------------------------------------------------------------------------------
  // Constructors.
  //--------------------------------------------------------------------------------
  public GenericObject() 
  {
	parameters = new Hashtable();
  }
   
  public GenericObject(String name) 
  {
	this();  
    objectName = name;
  }
   
  //--------------------------------------------------------------------------------
  // Public methods.
  //--------------------------------------------------------------------------------
  public void setObjectName(String name) 
  {
    objectName = name;
  }
   
  //--------------------------------------------------------------------------------
  // Add some additional duplicate values to the object. This will create a Vector
  // object and add to that.
  //--------------------------------------------------------------------------------
  public void addDuplicateObject(String parameter, Object value) 
  {
    // Throws ClassCastException if a single value was already stored under this name with
    // setParameter.
    Vector object = (Vector)parameters.get(parameter);
    if(object == null) 
    {
      object = new Vector();
    }
    object.add(value);
    parameters.put(parameter, object);
  }
  
  //--------------------------------------------------------------------------------
  // Set parameter.
  //--------------------------------------------------------------------------------
  public void setParameter(String parameter, Object value) 
  {
    parameters.put(parameter, value);
  }
		
  //--------------------------------------------------------------------------------
  // Get parameter.
  //--------------------------------------------------------------------------------
  public String getString(String parameter) 
  {
    String retval = "";
	Object retobj = parameters.get(parameter);
	if(retobj != null) 
	{
	  retval = (String)retobj;
	}		
	return retval;
  }
	
  /**
   * A missing parameter makes retobj null, so toString throws NullPointerException rather than
   * NumberFormatException.
   */
  public int getInt(String parameter) throws NumberFormatException 
  {
    int retint;
    Object retobj = parameters.get(parameter);
    if(retobj instanceof Integer) 
	{
      retint = ((Integer)retobj).intValue();
    } 
	else 
	{
      retint = Integer.parseInt(retobj.toString());
    }		
    return retint;
  }
	
  public Object getObject(String parameter) 
  {
    return parameters.get(parameter);		
  }
	
  public GenericObject getGenericObject(String parameter) 
  {
    return (GenericObject)parameters.get(parameter);		
  }
	
  //--------------------------------------------------------------------------------
  // Useful utility methods.
  //--------------------------------------------------------------------------------
  public String toString() 
  {
    // Prints one "key: value" line per parameter and one line per element of a duplicate vector;
    // Hashtable order is not defined, so the line order can differ.
    String retval = objectName + "\n";
     Enumeration e = parameters.keys();
    while(e.hasMoreElements())
	{
	  String key = (String)e.nextElement();
	  Object keyval = parameters.get(key);
	  if(keyval instanceof Vector) 
	  {
        Vector keyvalV = (Vector)keyval;
        Enumeration f = keyvalV.elements();
        while(f.hasMoreElements()) 
		{		
	      Object multiobj = f.nextElement();
  	      retval = retval + key + ": " + multiobj.toString() + "\n";
	    }
	  } 
	  else 
	  {
	    retval = retval + key + ": " + parameters.get(key).toString() + "\n";
	  }
    }
	return retval;
  }
	
  public String[] listParameters() 
  {
    Object[] objarr = parameters.keySet().toArray();
	String[] paramlist = new String[objarr.length];
	for(int i=0;i<objarr.length; i++) 
	{
	  paramlist[i] = (String)objarr[i];
	}
	return paramlist;
  }
	
  public int fieldCount() 
  {
    return parameters.size();
  }
}
