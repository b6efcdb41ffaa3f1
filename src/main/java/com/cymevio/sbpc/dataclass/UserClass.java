/*
 * The logged-in user's record, which ORMLite maps to the "user" table, with Id as the primary key.
 */
package com.cymevio.sbpc.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="user")
public class UserClass {
	@DatabaseField
  public String Account;//登陆用户名
  
	@DatabaseField
  public String CustomerId;//物流商id 货主id
	
	/**
	 * Primary key, so two stored rows cannot share an Id.
	 */
	@DatabaseField(id=true)
  public long Id;//登陆用户id
		
	@DatabaseField
  public String ImgUrl;//头像地址
	public String IsGoalDriver;//是否目的港分拨
	@DatabaseField
  public int Gender;//性别
	@DatabaseField
  public int InternalRole;//整数型内部权限
	
	@DatabaseField
  public String InternalRoleName;
	
	@DatabaseField
  public String Phone;
  
	@DatabaseField
  public String NickName;//用户昵称
  
	@DatabaseField
  public String RoleId;//角色编号
  
	@DatabaseField
  public String Token;//登陆标识token
  
	@DatabaseField
  public String UserName;//用户姓名
   
	@DatabaseField
  public long LoginLogId;//登录日志id
	
	@DatabaseField
	public String CarrierId;
	
	@DatabaseField
	public int OrderCount;
}
