/*
 * Holds one product group record as string fields (id, name, comment, other, production load) and
 * adds a selection flag. The getters and setters pass values through unchanged, with no checks.
 */
package com.cymevio.sbpc.dataclass;

public class ProdunctGroupItem {

	private String Id;

	private String GroupName;

	private String Comment;

	private String Other;

	private String ProductionLoad;
	
	//是否被选中
	private boolean isSelected=false;

	public String getId() {
		return Id;
	}
 
	public void setId(String Id) {
		this.Id = Id;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String GroupName) {
		this.GroupName = GroupName;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String Comment) {
		this.Comment = Comment;
	}

	public String getOther() {
		return Other;
	}

	public void setOther(String Other) {
		this.Other = Other;
	}

	public String getProductionLoad() {
		return ProductionLoad;
	}

	public void setProductionLoad(String ProductionLoad) {
		this.ProductionLoad = ProductionLoad;
	}

	/**
	 * The flag starts false and changes only through setSelected; the other fields do not affect
	 * it.
	 */
	public boolean isSelected() {
	
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
	
		this.isSelected = isSelected;
	}
	

}
