// Part of the backend stand-in replacing the real Parse server: the cloud code the app calls.

// addCreditCard: stands in for the payment service that keeps the cards. It stores only the brand,
// the last four digits, the holder and the expiry (never the full number nor the CVV) and returns
// the saved CreditCard; the app then adds it to the user's creditCards.
Parse.Cloud.define('addCreditCard', async request => {
    const { brand, number, holder, expiration } = request.params;
    const card = new Parse.Object('CreditCard');
    card.set({ brand, lastDigits: number.slice(-4), holder, expiration });
    card.setACL(new Parse.ACL(request.user));
    return card.save();
}, { requireUser: true });

// getDeliveryFee: a place delivers to the cities of its deliveryCities for its deliveryFee (reais);
// an unknown address or one in another city fails.
const normalizeCity = city => (city || '').normalize('NFD').replace(/[\u0300-\u036f]/g, '').trim().toLowerCase();

Parse.Cloud.define('getDeliveryFee', async request => {
    const { addressId, placeId } = request.params;
    const address = await new Parse.Query('Address').get(addressId, { sessionToken: request.user.getSessionToken() });
    const place = await new Parse.Query('Place').get(placeId);
    const cities = (place.get('deliveryCities') || []).map(normalizeCity);
    if(!place.get('deliveryEnabled') || !cities.includes(normalizeCity(address.get('city')))) {
        throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Endereço fora da área de entrega');
    }
    return place.get('deliveryFee') || 0;
}, { requireUser: true });

// validateCoupon: the place's coupon with this code whose validUntil has not passed.
Parse.Cloud.define('validateCoupon', async request => {
    const { placeId, couponCode } = request.params;
    const coupon = await new Parse.Query('Coupon')
        .equalTo('code', (couponCode || '').trim().toUpperCase())
        .equalTo('place', Parse.Object.extend('Place').createWithoutData(placeId))
        .greaterThan('validUntil', new Date())
        .first();
    if(!coupon) {
        throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Cupom inválido ou vencido');
    }
    return coupon;
});

// A new order belongs to the user who sends it: the app does not set it. Only that user reads and
// writes it (the restaurant's side uses the master key).
Parse.Cloud.beforeSave('Cart', request => {
    if(!request.original && request.user) {
        request.object.set('user', request.user);
        request.object.setACL(new Parse.ACL(request.user));
    }
});

// payCart: charges an order's total to its card. The total is the app's:
// items - coupon discount (at most the items) - prize discount + delivery fee.
function cartTotal(cart) {
    const subtotal = (cart.get('cartItems') || []).reduce((sum, item) => sum + (item.get('subtotal') || 0), 0);
    const coupon = cart.get('coupon');
    const couponDiscount = coupon ? Math.min(subtotal, subtotal * (coupon.get('percentage') || 0) / 100 + (coupon.get('value') || 0)) : 0;
    return subtotal - couponDiscount - (cart.get('prizeDiscount') || 0) + (cart.get('deliveryFee') || 0);
}

// Billing stand-in for the card processor, which cannot be reached from here: it answers every
// charge UNPAID, so the app takes its payment-error path.
function chargeCard(card, amount) {
    return { status: 'UNPAID', card: card.id, amount };
}

Parse.Cloud.define('payCart', async request => {
    const cart = await new Parse.Query('Cart').include(['cartItems', 'coupon', 'creditCard'])
        .get(request.params.cartId, { sessionToken: request.user.getSessionToken() });
    const card = cart.get('creditCard');
    if(!card) {
        throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Pedido sem cartão');
    }
    const charge = chargeCard(card, cartTotal(cart));
    if(charge.status !== 'PAID') {
        throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Pagamento não aprovado');
    }
    return charge;
}, { requireUser: true });
