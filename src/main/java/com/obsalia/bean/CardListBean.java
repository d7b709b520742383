/*
 * Collects cards in insertion order; getCardList and getCardInfo both return the held list itself,
 * so a caller's changes show here.
 */
package com.obsalia.bean;

import java.util.ArrayList;

public class CardListBean {

	private ArrayList<CardInfoBean> CardList = new ArrayList<CardInfoBean>();

	public ArrayList<CardInfoBean> getCardList() {
		return CardList;
	}

	public void setCardList(ArrayList<CardInfoBean> cardList) {
		CardList = cardList;
	}

	/**
	 * Null cards are dropped here.
	 */
	public void addCards(CardInfoBean cardInfoBean) {
		if (cardInfoBean != null) {
			this.CardList.add(cardInfoBean);
		}
	}

	public ArrayList<CardInfoBean> getCardInfo() {
		return CardList;
	}

	/**
	 * Builds a new list of card numbers in card order: cards with CardNo "A" then "B" give ["A",
	 * "B"].
	 */
	public ArrayList<String> getCardNo() {
		ArrayList<String> lst = new ArrayList<String>();
		for (CardInfoBean cardinfo : CardList) {
			lst.add(cardinfo.CardNo);
		}
		return lst;
	}

}
