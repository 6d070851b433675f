// Part of the backend stand-in replacing the real Parse server: its cloud code.
// Later work adds here the cloud functions the app calls (getDeliveryFee, validateCoupon, payCart, ...).
